/*
 * Delegates to the held SocialApi's extractDataAndWarnings and returns its pair of a JSON object
 * and a list of warning strings.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ResponseWithWarningsRef(private val receiver: SocialApi) :
    (JSONObject) -> Pair<JSONObject, List<String>> {
    override fun invoke(json: JSONObject): Pair<JSONObject, List<String>> = receiver.extractDataAndWarnings(json)
}
