/*
 * Turns a map entry into "key=value", URL-encoding both sides as UTF-8, so "a b" becomes "a+b".
 */
package com.sellerex.id.api

import java.net.URLEncoder

internal object FormEncodeEntry : (Map.Entry<String, String>) -> String {
    override fun invoke(e: Map.Entry<String, String>): String {
        val key = URLEncoder.encode(e.key, "UTF-8")
        val value = URLEncoder.encode(e.value, "UTF-8")
        return "$key=$value"
    }
}
