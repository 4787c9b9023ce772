/*
 * Pairs each known account with the profile data that a JSON response gives for it. matchProfiles
 * looks up each profile object's scid among the supplied accounts and parses the matches. It
 * returns one profile per account, in the accounts' order, and gives any account without a parsed
 * entry an empty profile.
 */
package com.sellerex.id.model

import com.sellerex.id.IdAccount
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal data class IdAccountProfile(
        val account: IdAccount,
        val name: String?,
        val avatarImage: String?,
        val connectedSystem: IdConnectedSystem?
) {
    /**
     * Throws JSONException when scid is missing or names no supplied account, so matchProfiles
     * drops that entry.
     */
    constructor(data: JSONObject, supercellIdToAccount: Map<String, IdAccount>) : this(
            supercellIdToAccount[data.getString("scid")] ?: throw JSONException("Account not found"),
            data.opt("name") as? String,
            data.opt("avatarImage") as? String,
            data.optJSONObject("connectedSystem")
                    ?.let { IdConnectedSystem(it) }
    )

    companion object {
        internal fun matchProfiles(accounts: List<IdAccount>, data: JSONArray): List<IdAccountProfile> {
            val supercellIdToAccountMap = accounts.associate { it.supercellId to it }

            // Entries that are not objects, or that fail to parse, are skipped; when two entries
            // share an scid, associate keeps the later one.
            val profiles = (0 until data.length())
                    .mapNotNull {
                        try {
                            data.optJSONObject(it)?.let {
                                IdAccountProfile(it, supercellIdToAccountMap)
                            }
                        } catch (e: JSONException) {
                            e.localizedMessage
                            null
                        }
                    }
                    .associate { it.account.supercellId to it }

            // Accounts without a parsed profile get an empty one
            return accounts.map {
                profiles[it.supercellId] ?: IdAccountProfile(it, null, null, null)
            }
        }
    }
}
