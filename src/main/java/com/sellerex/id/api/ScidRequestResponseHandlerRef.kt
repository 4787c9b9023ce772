/*
 * Function object that applies BaseApiClient.handleResponse to each body and returns the result.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Forwards to SocialApi.handleResponse and returns its result without changes.
 */
internal class ScidRequestResponseHandlerRef(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = BaseApiClient.handleResponse(json)
}
