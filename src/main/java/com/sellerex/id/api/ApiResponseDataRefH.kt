package com.sellerex.id.api

import org.json.JSONObject

/**
 * Returns the receiver's handleResponseData result for the body.
 */
internal class ApiResponseDataRefH(private val receiver: AccountApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject = receiver.handleResponseData(p1)
}
