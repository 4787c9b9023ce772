/*
 * A function value that hands each JSON object to the given SocialApi's handleResponseData and
 * returns its output.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ResponseDataRouter(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
