package com.sellerex.id.api

import org.json.JSONObject

/**
 * Adapts the receiver's handleResponseData to the JSONObject mapper shape.
 */
internal class ApiResponseDataRefD(private val receiver: AccountApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject = receiver.handleResponseData(p1)
}
