/*
 * Forwards a tap on the invite-all button to onInviteAllClicked, with the adapter's fragment.
 */
package com.sellerex.id.ui.ingameinvite

import android.view.View

internal class InviteAllClickListener(private val adapter: IngameInviteToPlayFragment.FriendsAdapter) : View.OnClickListener {
    override fun onClick(v: View?) = IngameInviteToPlayFragment.onInviteAllClicked(adapter.fragment)
}
