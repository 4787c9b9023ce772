/*
 * Adapts ScidBinding.Factory.parse into a JSON-to-ScidBinding function by delegating each call to
 * the given factory.
 */
package com.sellerex.id.api

import com.sellerex.id.model.ScidBinding
import org.json.JSONObject

internal class ConnectionParseRef(private val receiver: ScidBinding.Factory) : (JSONObject) -> ScidBinding {
    override fun invoke(json: JSONObject): ScidBinding = receiver.parse(json)
}
