package com.sellerex.id.ui.profile_v1

import java.net.MalformedURLException
import java.net.URL

object UrlUtils {
    /**
     * Only checks that java.net.URL can parse it, which needs a known protocol. "example.com"
     * without a scheme fails. No connection is made.
     */
    internal fun isValidUrl(url: String): Boolean {
        return try {
            URL(url)
            true
        } catch (e: MalformedURLException) {
            // If there is an error parsing the URL, it's not a valid URL.
            false
        }
    }
}
