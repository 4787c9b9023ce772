package com.sellerex.id.api

import org.json.JSONObject

/**
 * Returns whatever SocialApi.handleResponse produces for the body.
 */
internal class ResponseHandlerRefE(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject = BaseApiClient.handleResponse(p1)
}
