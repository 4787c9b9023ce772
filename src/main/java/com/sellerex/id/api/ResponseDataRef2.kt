package com.sellerex.id.api

import org.json.JSONObject

/**
 * A function value for SocialApi.handleResponseData. Its name and signature match that method.
 */
internal class ResponseDataRef2(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }
}
