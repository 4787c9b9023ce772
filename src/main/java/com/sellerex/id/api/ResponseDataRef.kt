package com.sellerex.id.api

import org.json.JSONObject

/** Function reference to [BaseApiClient.handleResponseData], bound to an [AuthApi]. */
class ResponseDataRef(private val receiver: AuthApi) : (JSONObject) -> JSONObject {
    /**
     * Yields only the "data" object, after the ok check has passed.
     */
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
