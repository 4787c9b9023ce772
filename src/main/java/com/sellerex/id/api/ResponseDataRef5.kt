package com.sellerex.id.api

import org.json.JSONObject

/**
 * Function value for SocialApi.handleResponseData, usable as a then step in request chains.
 */
internal class ResponseDataRef5(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }
}
