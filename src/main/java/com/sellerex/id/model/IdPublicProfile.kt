/*
 * Read-only view of another user's profile parsed from JSON. Only scid and the two system arrays
 * are required and throw when missing. A missing relationship becomes Strangers, and presence
 * stays null unless its object is present.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class IdPublicProfile private constructor(
        val scid: String,
        val name: String?,
        val avatarImage: String?,
        val qrCodeUrl: String?,
        val universalLink: String?,
        val relationship: IdRelationshipStatus,
        val availableSystems: List<IdSystem>,
        val connectedSystems: List<IdConnectedSystem>,
        val presence: IdPresenceStatus?,
        val blockIncomingFriendRequests: Boolean
) {

    /**
     * Computed once at construction and not part of equals or copy, because it is declared in the
     * class body.
     */
    private val hasPresence: Boolean = presence != null

    internal constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.opt("name") as? String,
        data.opt("avatarImage") as? String,
        data.opt("qrCodeURL") as? String,
        data.opt("universalLink") as? String,
        data.optJSONObject("relationship")?.let(IdRelationshipStatus.Companion::fromJson)
            ?: IdRelationshipStatus.Strangers,
        IdSystem.fromJsonArray(data.getJSONArray("availableSystems")),
        IdConnectedSystem.parseList(data.getJSONArray("connectedSystems")),
        data.optJSONObject("presence")?.let(::IdPresenceStatus),
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false
    )
}
