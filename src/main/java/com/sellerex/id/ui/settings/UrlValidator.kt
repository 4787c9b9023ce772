/*
 * Reports whether a string parses as a java.net.URL; a MalformedURLException gives false.
 */
package com.sellerex.id.ui.settings

import java.net.MalformedURLException
import java.net.URL

internal object UrlValidator {
    fun isValidUrl(url: String?): Boolean {
        return try {
            URL(url)
            true
        } catch (ex: MalformedURLException) {
            false
        }
    }
}
