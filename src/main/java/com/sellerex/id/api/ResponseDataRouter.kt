package com.sellerex.id.api

import org.json.JSONObject

/**
 * Routes the body to this receiver's handleResponseData and returns its result.
 */
class ResponseDataRouter(private val receiver: SocialApi) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = receiver.handleResponseData(p1)
}
