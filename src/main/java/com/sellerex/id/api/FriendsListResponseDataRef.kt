/*
 * Holds a SocialApi and returns its handleResponseData result for every body it is given.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Function value for SocialApi.handleResponseData, usable as a then step in request chains.
 */
internal class FriendsListResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject {
        return api.handleResponseData(json)
    }
}
