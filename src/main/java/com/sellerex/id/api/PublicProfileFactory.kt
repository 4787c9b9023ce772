package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

/**
 * Builds an IdPublicProfile from the whole response body.
 */
object PublicProfileFactory : (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = IdPublicProfile(p1)
}
