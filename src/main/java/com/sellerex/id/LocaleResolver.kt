package com.sellerex.id

import java.util.Locale

internal class LocaleResolver(private val configuration: IdConfiguration) : () -> Locale {
    /**
     * Lower-casing with Locale.ENGLISH avoids locale-specific case rules, so "JP" and "jp" both
     * give Locale.JAPANESE.
     */
    override fun invoke(): Locale {
        val language = configuration.language.toLowerCase(Locale.ENGLISH)
        // Some of the configured language codes differ from the locale's language code.
        return when (language) {
            "kr" -> Locale.KOREAN
            "jp" -> Locale.JAPANESE
            "cn" -> Locale.SIMPLIFIED_CHINESE
            "cnt" -> Locale.TRADITIONAL_CHINESE
            else -> Locale(language)
        }
    }
}
