/*
 * Row model for one player who is not yet a friend. Rows are compared by scid, so list diffs track
 * each player across reloads.
 */
package com.sellerex.id.ui.ingamefriends

import com.sellerex.id.R
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.RowItem

/**
 * A player of this game who is not yet a friend, shown as one row of the in-game friends list.
 * seen is set once the player was listed on an earlier visit.
 */
internal data class FriendItem(
    val scid: String,
    val name: String?,
    val avatarImage: String?,
    val relationship: IdRelationshipStatus,
    val blockIncomingFriendRequests: Boolean,
    val username: String,
    val seen: Boolean = false
) : RowItem {
    /**
     * Copies the fields shown in the row from the friend info. seen keeps its default, false.
     */
    constructor(friend: IdIngameFriendInfo) : this(
        friend.scid, friend.name, friend.avatarImage, friend.relationship, friend.blockIncomingFriendRequests, friend.username
    )

    override val viewType: Int get() = R.layout.fragment_ingame_friends_list_item_friend

    /**
     * The same scid means the same row. A change in any other field, seen included, counts as a
     * content change and redraws that row.
     */
    override fun isSameItem(other: RowItem) = other is FriendItem && other.scid == scid

    override fun hasSameContents(other: RowItem) = other == this
}
