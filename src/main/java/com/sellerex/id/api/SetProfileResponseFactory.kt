package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdSetProfileResponse
import org.json.JSONObject

/**
 * Combines a profile body with its warnings into one IdSetProfileResponse.
 */
object SetProfileResponseFactory : (Pair<*, *>) -> IdSetProfileResponse {
    /**
     * first must be a JSONObject and second a List; list elements are not checked here.
     */
    override fun invoke(dataAndWarnings: Pair<*, *>): IdSetProfileResponse = IdSetProfileResponse(
        profile = IdProfile(dataAndWarnings.first as JSONObject),
        warnings = dataAndWarnings.second as List<String>
    )
}
