/*
 * Captures a fragment and its account info. When invoked, it posts the info to the fragment's info
 * callback through runOnMainThread.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdInfo
import com.sellerex.id.util.runOnMainThread

/**
 * Hands the account info to the fragment's info callback on the main thread.
 */
internal class ConnectedGamesUpdate(private val fragment: ConnectedGamesFragment, private val info: IdInfo) : () -> Unit {
    override fun invoke() {
        runOnMainThread { ConnectedGamesFragment.infoCallbackOf(fragment)(info) }
    }
}
