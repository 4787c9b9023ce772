/*
 * Exposes the fromJson method of the IdSubscriptions.Scope companion as a function value, so that
 * a JSON object can be parsed into a Scope.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

internal class ScopeParserRef(private val receiver: IdSubscriptions.Scope.Companion) :
    (JSONObject) -> IdSubscriptions.Scope {
    override fun invoke(json: JSONObject): IdSubscriptions.Scope = receiver.fromJson(json)
}
