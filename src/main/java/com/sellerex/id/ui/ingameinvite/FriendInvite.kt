/*
 * Row model for one friend on the invite-to-play list.
 */
package com.sellerex.id.ui.ingameinvite

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.util.RowItem

/**
 * One online friend on the invite-to-play list. inviteSent turns the row's button into "Invited".
 */
internal data class FriendInvite(
    val accountId: String,
    val name: String?,
    val portrait: String?,
    val inviteSent: Boolean = false
) : RowItem {
    /**
     * scid becomes accountId and avatarImage becomes the portrait. inviteSent keeps its default,
     * false.
     */
    constructor(friend: IdFriendInfo) : this(friend.scid, friend.name, friend.avatarImage)

    override val viewType: Int get() = R.layout.fragment_ingame_invite_to_play_list_item_friend

    /**
     * Rows match by accountId, so toggling inviteSent is a content change of the same row, not a
     * new row.
     */
    override fun isSameItem(other: RowItem) = other is FriendInvite && other.accountId == accountId

    override fun hasSameContents(other: RowItem) = other == this
}
