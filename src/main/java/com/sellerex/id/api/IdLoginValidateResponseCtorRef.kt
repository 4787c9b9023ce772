/*
 * Function that builds an IdLoginValidateResponse from a JSON object by calling its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdLoginValidateResponse
import org.json.JSONObject

internal object IdLoginValidateResponseCtorRef : (JSONObject) -> IdLoginValidateResponse {
    override fun invoke(json: JSONObject): IdLoginValidateResponse = IdLoginValidateResponse(json)
}
