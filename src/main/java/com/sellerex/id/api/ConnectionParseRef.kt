package com.sellerex.id.api

import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.model.ScidBinding
import org.json.JSONObject

class ConnectionParseRef(private val receiver: ScidBinding.Factory) : (JSONObject) -> IdSystemConnection {
    /**
     * Delegates parsing to the given factory, which decides the connection type.
     */
    override fun invoke(p1: JSONObject): IdSystemConnection = receiver.parse(p1)
}
