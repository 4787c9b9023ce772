/*
 * Passes each response body to the held SocialApi's handleResponseData and returns what it gives,
 * so the call can be used as a then step.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Delegates to SocialApi.handleResponseData. The reflection methods report that method's name and
 * JVM signature.
 */
internal class AccountProfilesResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject {
        return api.handleResponseData(json)
    }
}
