package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Pulls the "friends" array out of a response object. getJSONArray throws if it is missing.
 */
internal object FriendsArrayExtractor : (JSONObject) -> JSONArray {

    override fun invoke(json: JSONObject) = json.getJSONArray("friends")
}
