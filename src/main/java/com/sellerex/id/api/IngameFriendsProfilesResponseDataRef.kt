/*
 * Function object that passes each response body to the held SocialApi's handleResponseData and
 * returns its result unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

/**
 * Forwards to SocialApi.handleResponseData. The reported name and signature describe that method
 * for reflection.
 */
internal class IngameFriendsProfilesResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject {
        return api.handleResponseData(json)
    }
}
