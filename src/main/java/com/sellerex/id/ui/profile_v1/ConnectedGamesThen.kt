/*
 * A function value that returns the request it is given, unchanged, so it can stand as one step in
 * a chain.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdInfo
import kotlinx.coroutines.Deferred

/**
 * Waits for the started request, so the chain completes with its account info.
 */
internal object ConnectedGamesThen : (Deferred<IdInfo>) -> Deferred<IdInfo> {
    override fun invoke(request: Deferred<IdInfo>): Deferred<IdInfo> = request
}
