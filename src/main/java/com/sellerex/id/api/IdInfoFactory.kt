/*
 * Builds a new IdInfo from each JSON object passed in, using its JSON constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import org.json.JSONObject

internal object IdInfoFactory : (JSONObject) -> IdInfo {
    override fun invoke(json: JSONObject): IdInfo = IdInfo(json)
}
