/*
 * Wraps a SocialApi so that its handleResponseData can be passed as a function, forwarding each
 * JSON object and returning the result.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class PublicResponseDataHandler(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
