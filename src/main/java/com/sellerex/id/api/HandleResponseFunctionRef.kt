/*
 * Function that passes JSON through BaseApiClient.handleResponse, returning it or throwing
 * ApiError when "ok" is false.
 */
package com.sellerex.id.api

import org.json.JSONObject

/** See [HandleResponseRef]. */
internal class HandleResponseFunctionRef(private val receiver: AuthApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = BaseApiClient.handleResponse(json)
}
