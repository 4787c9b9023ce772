/*
 * Function object that hands each response body to the held AuthApi's handleResponseData.
 */
package com.sellerex.id.api

import org.json.JSONObject

class LoginValidateResponseDataRef(private val receiver: AuthApi) : (JSONObject) -> JSONObject {
    /**
     * Returns the "data" object; a failed ok check throws before it is read.
     */
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
