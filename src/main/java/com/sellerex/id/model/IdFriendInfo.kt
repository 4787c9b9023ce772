/*
 * Models a player entry in a friend list, built either from a JSON object or from an
 * IdPublicProfile. fromJsonArray turns a JSON array into a list of entries. It skips elements that
 * are not objects, and elements whose parsing throws JSONException or ParseException.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

internal data class IdFriendInfo(
        val scid: String,
        val name: String?,
        val avatarImage: String?,
        val presence: IdPresenceStatus?,
        val relationship: IdRelationshipStatus,
        val mutualFriends: Int,
        val blockIncomingFriendRequests: Boolean
) {
    /**
     * Only scid is required. A missing relationship counts as Strangers, mutualFriends defaults to
     * 0, and blockIncomingFriendRequests is true only when the JSON holds a boolean true.
     */
    constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("scid"),
            jsonObject.opt("name") as? String,
            jsonObject.opt("avatarImage") as? String,
            jsonObject.optJSONObject("presence")?.let { IdPresenceStatus(it) },
            jsonObject.optJSONObject("relationship")?.let { IdRelationshipStatus.fromJson(it) }
                    ?: IdRelationshipStatus.Strangers,
            jsonObject.optInt("mutualFriends", 0),
            jsonObject.opt("blockIncomingFriendRequests") as? Boolean ?: false
    )

    /**
     * mutualFriends is always 0 for entries built from a public profile.
     */
    internal constructor(data: IdPublicProfile) : this(
            data.scid,
            data.name,
            data.avatarImage,
            data.presence,
            data.relationship,
            0,
            data.blockIncomingFriendRequests
    )

    companion object {
        internal fun fromJsonArray(data: JSONArray): List<IdFriendInfo> =
                (0 until data.length())
                        .mapNotNull {
                            try {
                                data.optJSONObject(it)?.let { IdFriendInfo(it) }
                            } catch (e: JSONException) {
                                e.localizedMessage
                                null
                            } catch (e: ParseException) {
                                e.localizedMessage
                                null
                            }
                        }
    }
}
