/*
 * Passes the fragment's info callback to successUiWith on the given request. Being a two-argument
 * function object, it can be handed around as a value.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdInfo
import com.sellerex.id.util.successUiWith
import kotlinx.coroutines.Deferred

/**
 * Once the request is under way, its account info goes to the fragment's info callback.
 */
internal object ConnectedGamesSuccessUi : (ConnectedGamesFragment, Deferred<IdInfo>) -> Unit {
    override fun invoke(fragment: ConnectedGamesFragment, request: Deferred<IdInfo>) {
        request.successUiWith(ConnectedGamesFragment.infoCallbackOf(fragment))
    }
}
