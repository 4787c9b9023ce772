package com.sellerex.id.api

import org.json.JSONObject

/**
 * Delegates to SocialApi.handleResponse, called through the type rather than the instance.
 */
internal class ResponseHandlerRef(private val receiver: SocialApi) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = SocialApi.handleResponse(p1)
}
