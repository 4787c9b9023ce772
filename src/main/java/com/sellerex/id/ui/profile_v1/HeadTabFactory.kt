/*
 * A factory for the profile's first page that returns a new ConnectedGamesFragment on every call.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.BaseFragment

/**
 * The first page of the profile: the connected games.
 */
internal object HeadTabFactory : () -> BaseFragment {
    override fun invoke(): BaseFragment = ConnectedGamesFragment()
}
