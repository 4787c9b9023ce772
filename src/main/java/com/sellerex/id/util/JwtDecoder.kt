/*
 * Decodes URL-safe Base64 parts of a JWT without checking any signature: decodePayload gives the
 * payload as JSON, decodeBase64 any part as text.
 */
package com.sellerex.id.util

import android.util.Base64
import java.nio.charset.Charset
import org.json.JSONObject

internal object JwtDecoder {

    fun decodePayload(jwtToken: String): JSONObject? {
        return try {
            // Index 1 is the payload segment; a missing segment, bad Base64 or non-JSON text all
            // end in null.
            val decodedBytes = Base64.decode(jwtToken.split(".")[1], Base64.URL_SAFE)
            JSONObject(String(decodedBytes, Charset.defaultCharset()))
        } catch (e: Exception) {
            null
        }
    }

    fun decodeBase64(jwtPart: String): String {
        // Unlike decodePayload, bad input throws here.
        val jwtPartBytes = Base64.decode(jwtPart, Base64.URL_SAFE)
        return String(jwtPartBytes)
    }
}
