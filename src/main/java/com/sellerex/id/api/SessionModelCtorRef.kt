/*
 * Function that wraps a JSON object in a new ScidBinding.BoundScid through its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.ScidBinding
import org.json.JSONObject

internal object SessionModelCtorRef : (JSONObject) -> ScidBinding.BoundScid {
    override fun invoke(json: JSONObject): ScidBinding.BoundScid = ScidBinding.BoundScid(json)
}
