package com.sellerex.id.api

import org.json.JSONObject

/**
 * Wraps the receiver's handleResponseData so it can serve as a body mapper.
 */
class PublicResponseDataHandler(private val receiver: SocialApi) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = receiver.handleResponseData(p1)
}
