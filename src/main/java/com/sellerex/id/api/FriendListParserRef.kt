package com.sellerex.id.api

import com.sellerex.id.model.IdFriendInfo
import org.json.JSONArray

/**
 * Turns a JSON array of friends into a list of IdFriendInfo by delegating to the companion's
 * fromJsonArray.
 */
internal class FriendListParserRef(private val factory: IdFriendInfo.Companion) : (JSONArray) -> List<IdFriendInfo> {
    override fun invoke(array: JSONArray): List<IdFriendInfo> {
        return factory.fromJsonArray(array)
    }
}
