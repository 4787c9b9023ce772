/*
 * Builds a friend entry from a JSON object that must have a scid but may lack name or avatar.
 */
package com.sellerex.id

import org.json.JSONException
import org.json.JSONObject

data class IdFriend(
    val supercellId: String,
    val name: String,
    val avatarImage: String
) {

    companion object {
        /**
         * Returns null instead of throwing when the scid key is absent, because getString raises
         * JSONException then.
         */
        fun parse(jsonObject: JSONObject): IdFriend? {
            return try {
                IdFriend(
                    supercellId = jsonObject.getString("scid"),
                    // Missing, null or non-string values fall back to an empty string.
                    name = jsonObject.opt("name") as? String ?: "",
                    avatarImage = jsonObject.opt("avatarImage") as? String ?: ""
                )
            } catch (exception: JSONException) {
                exception.localizedMessage
                null
            }
        }
    }
}
