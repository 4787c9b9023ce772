/*
 * Function object that returns BaseApiClient.handleResponse applied to the response body.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Returns whatever SocialApi.handleResponse produces for the body.
 */
internal class ValidateNameResponseHandlerRef(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = BaseApiClient.handleResponse(json)
}
