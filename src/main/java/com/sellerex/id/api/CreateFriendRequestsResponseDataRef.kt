/*
 * Function object that applies the held SocialApi's handleResponseData to each response body and
 * returns the result.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * A function value for SocialApi.handleResponseData. Its name and signature match that method.
 */
internal class CreateFriendRequestsResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject {
        return api.handleResponseData(json)
    }
}
