package com.sellerex.id.api

import org.json.JSONObject

/** Function reference to [BaseApiClient.handleResponse], bound to an [AuthApi]. */
internal class HandleResponseRef(private val receiver: AuthApi) : (JSONObject) -> JSONObject {
    /**
     * Returns the object unchanged when ok is true; otherwise throws ApiError.
     */
    override fun invoke(p1: JSONObject): JSONObject = BaseApiClient.handleResponse(p1)
}
