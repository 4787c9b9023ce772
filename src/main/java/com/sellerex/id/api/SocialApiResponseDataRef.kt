/*
 * Holds a SocialApi and applies its handleResponseData to each response body, returning the result
 * unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Wraps SocialApi.handleResponseData so it can be chained. The reflection methods name that
 * method.
 */
internal class SocialApiResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject {
        return api.handleResponseData(json)
    }
}
