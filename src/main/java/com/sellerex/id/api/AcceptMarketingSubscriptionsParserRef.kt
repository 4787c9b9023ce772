/*
 * Function object that builds IdSubscriptions from a response body by calling fromJson on the
 * companion it holds.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

/**
 * Hands the body to the bound SubscriptionsCompanion for parsing.
 */
internal class AcceptMarketingSubscriptionsParserRef(private val receiver: IdSubscriptions.Companion) :
    (JSONObject) -> IdSubscriptions {
    override fun invoke(json: JSONObject): IdSubscriptions = receiver.fromJson(json)
}
