/*
 * Parses in-game friend entries from JSON and keeps only people who are strangers or who sent this
 * account a pending request. The secondary constructor reads one JSON object and looks up a
 * username by scid in a map passed in by the caller. fromJsonArray runs that constructor for every
 * index and filters the results by relationship.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

internal data class IdIngameFriendInfo private constructor(
    val scid: String,
    val name: String?,
    val avatarImage: String?,
    val relationship : IdRelationshipStatus,
    val blockIncomingFriendRequests : Boolean,
    val username : String
) {
    /**
     * getString throws JSONException when scid is missing. Optional fields that are absent or of
     * the wrong type become null, blockIncomingFriendRequests falls back to false, and a missing
     * relationship object becomes Strangers.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject, supercellIdToUserName: Map<String, String>) : this(
        scid = jsonObject.getString("scid"),
        name = jsonObject.opt("name") as? String,
        avatarImage = jsonObject.opt("avatarImage") as? String,
        relationship = jsonObject.optJSONObject("relationship")?.let {
            IdRelationshipStatus.fromJson(it)
        } ?: IdRelationshipStatus.Strangers,
        blockIncomingFriendRequests = jsonObject.opt("blockIncomingFriendRequests") as? Boolean ?: false,
        username = supercellIdToUserName[jsonObject.getString("scid")] ?: ""
    )

    companion object {
        fun fromJsonArray(data: JSONArray, supercellIdToUserName: Map<String, String>): List<IdIngameFriendInfo> {
            return (0 until data.length()).mapNotNull { i ->
                // Entries that are missing or fail to parse are skipped
                try {
                    // A slot that is not a JSON object makes optJSONObject return null, and
                    // mapNotNull drops it.
                    data.optJSONObject(i)?.let { jsonObject ->
                        val friendInfo = IdIngameFriendInfo(jsonObject, supercellIdToUserName)
                        // Friends and sent requests are discarded here. For example, a list of one
                        // friend, one incoming request and one entry with no relationship keeps
                        // only the last two.
                        if (friendInfo.relationship is IdRelationshipStatus.Strangers ||
                            friendInfo.relationship is IdRelationshipStatus.Acquaintance.RequestReceived
                        ) {
                            friendInfo
                        } else {
                            null
                        }
                    }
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
}
