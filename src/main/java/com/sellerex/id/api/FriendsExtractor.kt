package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns the "friends" array of a response. It throws JSONException when that key is absent.
 */
internal object FriendsExtractor : (JSONObject) -> JSONArray {

    override fun invoke(json: JSONObject) = json.getJSONArray("friends")
}
