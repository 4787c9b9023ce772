/*
 * Function object that runs each body through the held AccountApi's handleResponseData and returns
 * the result.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Forwards the body to AccountApi.handleResponseData on this receiver.
 */
internal class AcceptMarketingResponseDataRef(private val receiver: AccountApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
