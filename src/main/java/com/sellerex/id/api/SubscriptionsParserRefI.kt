package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

/**
 * Hands the body to the bound SubscriptionsCompanion for parsing.
 */
internal class SubscriptionsParserRefI(private val receiver: IdSubscriptions.Companion) :
    (JSONObject) -> IdSubscriptions {
    override fun invoke(p1: JSONObject): IdSubscriptions = receiver.fromJson(p1)
}
