/*
 * A public function value that reads the JSON object it is given into a new IdPublicProfile.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

object PublicProfileReader : (JSONObject) -> IdPublicProfile {
    override fun invoke(json: JSONObject): IdPublicProfile = IdPublicProfile(json)
}
