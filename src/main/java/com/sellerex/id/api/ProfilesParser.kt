/*
 * Reads the "profiles" array from a response and hands it to IdAccountProfile.matchProfiles,
 * together with the accounts given at construction. A missing array makes getJSONArray throw.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdAccountProfile
import org.json.JSONObject

internal class ProfilesParser(private val profiles: List<IdAccount>) : (JSONObject) -> List<IdAccountProfile> {

            override fun invoke(data: JSONObject): List<IdAccountProfile> {
                return IdAccountProfile.matchProfiles(profiles, data.getJSONArray("profiles"))
            }
        }
