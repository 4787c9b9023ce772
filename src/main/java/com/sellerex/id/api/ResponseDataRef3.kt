package com.sellerex.id.api

import org.json.JSONObject

/**
 * Delegates to SocialApi.handleResponseData. The reflection methods report that method's name and
 * JVM signature.
 */
internal class ResponseDataRef3(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }
}
