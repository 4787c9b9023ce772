/*
 * A function that ignores its JSON argument and returns the string fixed at construction.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ConstantStringFunction(private val value: String) : (JSONObject) -> String {
    override fun invoke(json: JSONObject): String = value
}
