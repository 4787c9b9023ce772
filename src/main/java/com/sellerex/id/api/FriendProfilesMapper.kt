/*
 * Turns a response's "profiles" array into friend info, with each profile given a username from
 * the friends supplied at construction.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IdIngameFriendInfo
import org.json.JSONObject

internal class FriendProfilesMapper(private val friends: Array<IdIngameFriend>) : (JSONObject) -> List<IdIngameFriendInfo> {
    override fun invoke(data: JSONObject): List<IdIngameFriendInfo> {
        // Keys usernames by supercellId, so if two friends share an id the later one's username
        // wins.
        val idToNameMap = friends.associateBy({ it.supercellId }, { it.username })
        // getJSONArray throws a JSONException if "profiles" is absent or is not an array.
        return IdIngameFriendInfo.fromJsonArray(data.getJSONArray("profiles"), idToNameMap)
    }
}
