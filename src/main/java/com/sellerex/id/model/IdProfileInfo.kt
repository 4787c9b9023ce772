/*
 * Immutable profile model built from a JSON object. Required fields are read with get calls, which
 * throw when absent; optional ones are read by casting opt results, falling back to null, false,
 * zero or an empty list. The name and avatar change dates come from the nested name and
 * avatarImage objects through the shared date helper.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import org.json.JSONObject
import java.util.Date

data class IdProfileInfo private constructor(
        val scid: String,
        val name: String?,
        val nameChangeAllowed: Date,
        val avatarImage: String?,
        val avatarChangeAllowed: Date,
        val qrCodeURL: String?,
        val universalLink: String,
        val forcedOfflineStatus: Boolean,
        val blockIncomingFriendRequests: Boolean,
        val friends: List<IdFriend>,
        val receivedInvitesCount: Int
) {
    internal constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.optJSONObject("name")?.opt("name") as? String,
        changeAllowedDate(data.optJSONObject("name")),
        data.optJSONObject("avatarImage")?.opt("image") as? String,
        changeAllowedDate(data.optJSONObject("avatarImage")),
        data.opt("qrCodeURL") as? String,
        data.getString("universalLink"),
        data.getBoolean("forcedOfflineStatus"),
        data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
        data.optJSONArray("friends")?.let { array ->
            (0 until array.length()).mapNotNull { index ->
                array.optJSONObject(index)?.let { IdFriend.parse(it) }
            }
        } ?: emptyList(),
        data.opt("incomingFriendRequestsCount") as? Int ?: 0
    )

    private companion object {
        // Accepts changeAllowed as Int or Long milliseconds, so 1000 gives Date(1000). Any other
        // type, or a missing object, falls back to the current time.
        fun changeAllowedDate(json: JSONObject?) = when (val time = json?.opt("changeAllowed")) {
            is Int -> time.toLong()
            is Long -> time
            else -> null
        }?.let(::Date) ?: Date()
    }
}
