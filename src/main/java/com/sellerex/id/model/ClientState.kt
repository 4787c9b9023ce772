/*
 * Holds client state parsed from JSON: the seenInGameFriends array keeps only its string elements,
 * without duplicates, and a missing array gives an empty set.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class ClientState(
        val seenInGameFriends: Set<String> = emptySet()
) {
    internal constructor(data: JSONObject) : this(
            data.optJSONArray("seenInGameFriends")?.let { list ->
                (0 until list.length())
                        .mapNotNull { list.opt(it) as? String }
                        .toSet()
            } ?: emptySet()
    )
}
