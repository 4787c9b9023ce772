package com.sellerex.id.api

import org.json.JSONObject

/**
 * Forwards to SocialApi.handleResponse and returns its result without changes.
 */
internal class ResponseHandlerRefC(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject = BaseApiClient.handleResponse(p1)
}
