/*
 * Function object that passes a response body to the held SocialApi's handleResponseData and
 * returns that result unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Wraps SocialApi.handleResponseData as a function value so it can be passed to then.
 */
internal class AcceptFriendRequestsResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject {
        return api.handleResponseData(json)
    }
}
