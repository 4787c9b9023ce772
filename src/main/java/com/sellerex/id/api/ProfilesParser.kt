package com.sellerex.id.api

import com.sellerex.id.model.IdAccountProfile.IdAccountProfileFactory
import org.json.JSONObject

internal class ProfilesParser(private val profiles: List<IdPublicProfileRef>) : (JSONObject) -> Any {

            override fun invoke(data: JSONObject): Any {
                // Throws when "profiles" is missing or is not an array.
                return IdAccountProfileFactory.matchProfiles(profiles, data.getJSONArray("profiles"))
            }
        }
