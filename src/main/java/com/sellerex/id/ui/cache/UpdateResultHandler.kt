/*
 * Applies a finished load to the manager, keeping the old localized table when none was loaded.
 */
package com.sellerex.id.ui.cache

internal class UpdateResultHandler(private val owner: LocalizationManager) :
    (LocalizationManager.UpdateLanguageResult) -> Unit {
    override fun invoke(result: LocalizationManager.UpdateLanguageResult) {
        owner.englishCache = result.defaultEnglishCache
        result.cache?.let { owner.cache = it }
        // Runs last so listeners read the new tables.
        owner.notifyListeners()
    }
}
