package com.sellerex.id.api

import org.json.JSONObject

class ResponseDataRefB(private val receiver: AuthApi) : (JSONObject) -> JSONObject {
    /**
     * Throws ApiError on a failed response before the "data" object is read.
     */
    override fun invoke(p1: JSONObject): JSONObject = receiver.handleResponseData(p1)
}
