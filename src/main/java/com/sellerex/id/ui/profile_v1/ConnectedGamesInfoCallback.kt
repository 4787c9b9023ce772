/*
 * Success handler for the account info request; it passes both game lists to the fragment's shared
 * row update.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdInfo

/**
 * Lays out one row per available game; the account's connected games are marked.
 */
internal class ConnectedGamesInfoCallback(private val fragment: ConnectedGamesFragment) : (IdInfo) -> Unit {
    override fun invoke(info: IdInfo) {
        ConnectedGamesFragment.updateRows(fragment, info.connectedSystems, info.availableSystems)
    }
}
