/*
 * A public predicate that accepts any JSON object, returning true without reading it.
 */
package com.sellerex.id.api

import org.json.JSONObject

object PublicAlwaysTrueValidator : (JSONObject) -> Boolean {
    override fun invoke(json: JSONObject): Boolean = true
}
