/*
 * A public function value that builds a new IdPublicProfile from the JSON object it is given.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

object PublicProfileFactory : (JSONObject) -> IdPublicProfile {
    override fun invoke(json: JSONObject): IdPublicProfile = IdPublicProfile(json)
}
