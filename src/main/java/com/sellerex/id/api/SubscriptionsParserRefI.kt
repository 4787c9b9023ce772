package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

/**
 * Hands the body to the bound SubscriptionsCompanion for parsing.
 */
internal class SubscriptionsParserRefI(private val receiver: IdSubscriptions.SubscriptionsCompanion) :
    (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = receiver.parse(p1)
}
