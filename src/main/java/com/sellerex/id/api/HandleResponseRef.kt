package com.sellerex.id.api

import org.json.JSONObject

/** Function reference to [BaseApiClient.handleResponse], bound to an [AuthApi]. */
internal class HandleResponseRef(private val receiver: AuthApi) : (JSONObject) -> JSONObject {
    /**
     * Returns the object unchanged when ok is true; otherwise throws ApiError.
     */
    override fun invoke(json: JSONObject): JSONObject = BaseApiClient.handleResponse(json)
}
