package com.sellerex.id.api

import org.json.JSONObject

/**
 * Wraps SocialApi.handleResponseData so it can be chained. The reflection methods name that
 * method.
 */
internal class ResponseDataRef6(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }
}
