/*
 * A public function value that constructs an IdProfileInfo from the JSON object it is given.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileInfo
import org.json.JSONObject

object ProfileInfoFactory : (JSONObject) -> IdProfileInfo {
    override fun invoke(json: JSONObject): IdProfileInfo = IdProfileInfo(json)
}
