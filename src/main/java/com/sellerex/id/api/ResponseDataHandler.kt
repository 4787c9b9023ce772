/*
 * Forwards each JSON object to the held SocialApi's handleResponseData, so the method can be used
 * as a plain function.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ResponseDataHandler(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
