package com.sellerex.id.api

import org.json.JSONObject

class ResponseDataRefC(private val receiver: AuthApi) : (JSONObject) -> JSONObject {
    /**
     * Returns the "data" object; a failed ok check throws before it is read.
     */
    override fun invoke(p1: JSONObject): JSONObject = receiver.handleResponseData(p1)
}
