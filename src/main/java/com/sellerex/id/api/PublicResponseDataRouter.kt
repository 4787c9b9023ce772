package com.sellerex.id.api

import org.json.JSONObject

/**
 * Forwards the body to the bound SocialApi's handleResponseData unchanged.
 */
class PublicResponseDataRouter(private val receiver: SocialApi) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = receiver.handleResponseData(p1)
}
