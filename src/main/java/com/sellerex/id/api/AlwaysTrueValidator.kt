/*
 * A predicate over a JSON object that returns true for any input and never reads it.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object AlwaysTrueValidator : (JSONObject) -> Boolean {
    override fun invoke(json: JSONObject): Boolean = true
}
