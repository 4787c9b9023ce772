/*
 * Builds the account info request on demand as a no-argument function; it returns the pending
 * Deferred from the account API.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdInfo
import kotlinx.coroutines.Deferred

/**
 * Starts the account info request, which lists the available games and the connected ones.
 */
internal class ConnectedGamesRequest(@Suppress("UNUSED_PARAMETER") fragment: ConnectedGamesFragment) : () -> Deferred<IdInfo> {
    override fun invoke(): Deferred<IdInfo> = SupercellId.sharedServices.accountApi.getAccountInfo()
}
