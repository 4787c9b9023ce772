package com.sellerex.id.api

import org.json.JSONObject

/**
 * Adapts the receiver's handleResponseData to the JSONObject mapper shape.
 */
internal class ApiResponseDataRefD(private val receiver: AccountApi) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = receiver.handleResponseData(p1)
}
