/*
 * Friend list plus a flag that tells whole initial loads from later edits.
 */
package com.sellerex.id.util

import com.sellerex.id.IdFriend

data class IdFriendsData(
        val friends: List<IdFriend>,
        val initial: Boolean
)
