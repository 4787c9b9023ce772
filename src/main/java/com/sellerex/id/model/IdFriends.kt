/*
 * Splits one JSON array of friend entries into three lists by relationship status: accepted
 * friends, requests sent and requests received. Any other status matches none of the three filters
 * and is dropped.
 */
package com.sellerex.id.model

import org.json.JSONArray

internal data class IdFriends(
    val friends: List<IdFriendInfo>,
    val sentInvites: List<IdFriendInfo>,
    val receivedInvites: List<IdFriendInfo>,
    val strangers: List<IdFriendInfo>
) {
    companion object {
        fun fromJson(data: JSONArray): IdFriends {
            val friendsInfos = IdFriendInfo.fromJsonArray(data)
            val friends = friendsInfos.filter { it.relationship is IdRelationshipStatus.Acquaintance.Friends }
            val invites = friendsInfos.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestSent }
            val requests = friendsInfos.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
            // Nothing from the input goes in here, so strangers is always empty.
            val strangers = emptyList<IdFriendInfo>()
            return IdFriends(
                friends,
                invites,
                requests,
                strangers
            )
        }
    }
}
