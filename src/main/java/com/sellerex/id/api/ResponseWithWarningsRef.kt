package com.sellerex.id.api

import org.json.JSONObject

/**
 * Uses the warnings-aware handleResponseData variant instead of the plain one.
 */
class ResponseWithWarningsRef(private val receiver: SocialApi) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = receiver.handleResponseDataWithWarnings(p1)
}
