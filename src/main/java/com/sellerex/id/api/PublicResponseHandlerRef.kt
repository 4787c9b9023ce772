package com.sellerex.id.api

import org.json.JSONObject

/**
 * Passes the body to SocialApi.handleResponse and returns its result.
 */
class PublicResponseHandlerRef(private val receiver: SocialApi) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = SocialApi.handleResponse(p1)
}
