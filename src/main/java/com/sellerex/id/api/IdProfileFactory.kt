/*
 * Builds a new IdProfile from each JSON object passed in, using its JSON constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import org.json.JSONObject

internal object IdProfileFactory : (JSONObject) -> IdProfile {
    override fun invoke(json: JSONObject): IdProfile = IdProfile(json)
}
