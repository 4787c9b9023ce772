/*
 * Function that ignores its JSON argument and always returns true.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object ConstantTrueLambda : (JSONObject) -> Boolean {
    override fun invoke(it: JSONObject): Boolean = true
}
