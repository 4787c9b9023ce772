/*
 * A friends-tab row for one friend. Its identity is the scid, and its contents are the whole
 * friend info through data class equality.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.util.RowItem

/**
 * A friend, or a sent friend request, in the friends tab of the profile.
 */
internal data class ProfileRow(val friend: IdFriendInfo) : RowItem {

    /**
     * Connected while the friend is present in a game.
     */
    sealed class State {
        object Connected : State()
        object NotConnected : State()
    }

    /**
     * Nullable because the friend's name may be missing.
     */
    val sortName: String? get() = friend.name

    /**
     * Only whether presence exists counts here; what the presence contains does not.
     */
    val state: State get() = if (friend.presence != null) State.Connected else State.NotConnected

    override val viewType: Int get() = R.layout.fragment_profile_list_item_friend

    override fun isSameItem(other: RowItem): Boolean = other is ProfileRow && other.friend.scid == friend.scid

    /**
     * Any field change in the friend info, such as presence appearing, counts as new contents of
     * the same row.
     */
    override fun hasSameContents(other: RowItem): Boolean = other == this
}
