package com.sellerex.id.api

/**
 * Builds the `Accept-Language` header value: the locale's language and country joined with a
 * dash, leaving out empty parts (e.g. `en-US`, or just `en` when there is no country).
 */
object AcceptLanguageHeader {

    /**
     * A locale with neither language nor country yields an empty string.
     */
    internal fun buildAcceptLanguage(locale: java.util.Locale): String =
        listOf(locale.language, locale.country).filter { it.isNotEmpty() }.joinToString("-")
}
