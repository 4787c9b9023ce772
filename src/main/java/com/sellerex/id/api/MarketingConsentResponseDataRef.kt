/*
 * Function object over an AccountApi that applies its handleResponseData to each response body.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Returns the receiver's handleResponseData result for the body.
 */
internal class MarketingConsentResponseDataRef(private val receiver: AccountApi) :
    (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
