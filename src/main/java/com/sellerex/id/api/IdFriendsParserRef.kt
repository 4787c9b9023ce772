package com.sellerex.id.api

import com.sellerex.id.model.IdFriends
import org.json.JSONArray

/**
 * Builds an IdFriends value from a JSON array through the companion's fromJson, so it can be
 * chained as a plain function.
 */
internal class IdFriendsParserRef(private val factory: IdFriends.Companion) : (JSONArray) -> IdFriends {
    override fun invoke(array: JSONArray): IdFriends {
        return factory.fromJson(array)
    }
}
