/*
 * Loads the English fallback table, reusing it once loaded, and one language's localized table,
 * then returns both as one result.
 */
package com.sellerex.id.ui.cache

import java.io.InputStream

internal class LoadLocalizationTask(
    val owner: LocalizationManager,
    private val stream: InputStream?,
    val language: String
) : () -> LocalizationManager.UpdateLanguageResult {
    override fun invoke(): LocalizationManager.UpdateLanguageResult {

        val defaultEnglish = owner.englishCache.takeIf { it.isNotEmpty() }
                ?: owner.context.resources.assets.open("defaultEnglish.strings").use {
                    LocalizationManager.parse(it)
                }
        // A given stream wins over the cached file; either is closed after parsing, and the result
        // is null when neither exists.
        val cache = (stream ?: LocalizationFileOpener(this)()).use { it?.let { input -> LocalizationManager.parse(input) } }

        return LocalizationManager.UpdateLanguageResult(defaultEnglish, cache)
    }
}
