package com.sellerex.id.api

import org.json.JSONObject

/**
 * Forwards to SocialApi.handleResponseData. The reported name and signature describe that method
 * for reflection.
 */
internal class ResponseDataRef4(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }
}
