/*
 * Forwards a tap on one friend's invite button to onInviteClicked, with the friend this listener
 * was made for.
 */
package com.sellerex.id.ui.ingameinvite

import android.view.View

internal class InviteClickListener(
    private val adapter: IngameInviteToPlayFragment.FriendsAdapter,
    private val friend: FriendInvite
) : View.OnClickListener {
    override fun onClick(v: View?) = IngameInviteToPlayFragment.onInviteClicked(adapter.fragment, friend)
}
