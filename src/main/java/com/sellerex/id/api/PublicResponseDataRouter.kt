/*
 * A function value that forwards each JSON object to the held SocialApi's handleResponseData and
 * returns that method's result.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class PublicResponseDataRouter(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
