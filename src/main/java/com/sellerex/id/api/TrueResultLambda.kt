/*
 * Function that discards the JSON it receives and returns true every time.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object TrueResultLambda : (JSONObject) -> Boolean {
    override fun invoke(it: JSONObject): Boolean = true
}
