package com.sellerex.id.api

import com.sellerex.id.model.IdProfileInfo
import org.json.JSONObject

/**
 * Wraps the response body in a new IdProfileInfo.
 */
object ProfileInfoFactory : (JSONObject) -> Any? {
    override fun invoke(p1: JSONObject): Any? = IdProfileInfo(p1)
}
