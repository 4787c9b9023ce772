/*
 * A function value that passes each JSON object to BaseApiClient.handleResponse and returns
 * whatever that call returns.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class PublicResponseHandlerRef(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = BaseApiClient.handleResponse(json)
}
