/*
 * Parses a login validation reply. getBoolean throws JSONException when isBound is absent, while a
 * missing system object just leaves system null.
 */
package com.sellerex.id.model

import org.json.JSONException
import org.json.JSONObject

internal data class IdLoginValidateResponse private constructor(
    val isBound: Boolean,
    val system: IdConnectedSystem?
) {
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        isBound = jsonObject.getBoolean("isBound"),
        system = jsonObject.optJSONObject("system")?.let(::IdConnectedSystem))
}
