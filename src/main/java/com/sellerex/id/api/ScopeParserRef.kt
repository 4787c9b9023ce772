package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

/**
 * Parses the body with the bound MarketingScopeCompanion's parse.
 */
internal class ScopeParserRef(private val receiver: IdSubscriptions.Scope.MarketingScopeCompanion) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = receiver.parse(p1)
}
