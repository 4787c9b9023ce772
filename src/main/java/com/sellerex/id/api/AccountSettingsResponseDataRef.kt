/*
 * Calls handleResponseData of the held AccountApi with the body and returns the result unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Adapts the receiver's handleResponseData to the JSONObject mapper shape.
 */
internal class AccountSettingsResponseDataRef(private val receiver: AccountApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
