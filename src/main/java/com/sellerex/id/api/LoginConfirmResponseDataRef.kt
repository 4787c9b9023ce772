/*
 * Function object bound to an AuthApi, whose handleResponseData it applies to each response body.
 */
package com.sellerex.id.api

import org.json.JSONObject

class LoginConfirmResponseDataRef(private val receiver: AuthApi) : (JSONObject) -> JSONObject {
    /**
     * Throws ApiError on a failed response before the "data" object is read.
     */
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
