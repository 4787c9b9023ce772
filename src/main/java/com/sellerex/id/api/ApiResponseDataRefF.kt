package com.sellerex.id.api

import org.json.JSONObject

/**
 * Forwards the body to AccountApi.handleResponseData on this receiver.
 */
internal class ApiResponseDataRefF(private val receiver: AccountApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject = receiver.handleResponseData(p1)
}
