package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

/**
 * Builds an IdPublicProfile from the whole response body.
 */
object PublicProfileFactory : (JSONObject) -> IdPublicProfile {
    override fun invoke(p1: JSONObject): IdPublicProfile = IdPublicProfile(p1)
}
