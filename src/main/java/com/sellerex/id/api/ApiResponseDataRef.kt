/*
 * Lets AccountApi.handleResponseData be passed as a function by forwarding each JSON object to the
 * held receiver and returning its result.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ApiResponseDataRef(private val receiver: AccountApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
