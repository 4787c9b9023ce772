/*
 * Exposes the fromJson method of the IdSubscriptions companion as a function value that parses a
 * JSON object into IdSubscriptions.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

internal class SubscriptionsParserRef(private val receiver: IdSubscriptions.Companion) :
    (JSONObject) -> IdSubscriptions {
    override fun invoke(json: JSONObject): IdSubscriptions = receiver.fromJson(json)
}
