/*
 * A JSON predicate that accepts every object, returning true whatever its content.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object AlwaysTrueCheck : (JSONObject) -> Boolean {
    override fun invoke(json: JSONObject): Boolean = true
}
