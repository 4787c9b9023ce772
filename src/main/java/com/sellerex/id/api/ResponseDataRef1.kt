package com.sellerex.id.api

import org.json.JSONObject

/**
 * Wraps SocialApi.handleResponseData as a function value so it can be passed to then.
 */
internal class ResponseDataRef1(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }
}
