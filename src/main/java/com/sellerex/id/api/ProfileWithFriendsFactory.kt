package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdSetProfileResponse
import org.json.JSONObject

/**
 * Combines a profile body with its login conflicts into one IdSetProfileResponse.
 */
object ProfileWithFriendsFactory : (Pair<*, *>) -> IdSetProfileResponse {
    /**
     * first must be a JSONObject and second a List; list elements are not checked here.
     */
    override fun invoke(p1: Pair<*, *>): IdSetProfileResponse = IdSetProfileResponse(
        profile = IdProfile(p1.first as JSONObject),
        warnings = p1.second as List<String>
    )
}
