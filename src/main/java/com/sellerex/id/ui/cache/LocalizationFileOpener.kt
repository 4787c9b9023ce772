/*
 * Opens the task language's cached strings file, or yields null when no regular file exists.
 */
package com.sellerex.id.ui.cache

import java.io.InputStream

internal class LocalizationFileOpener(private val task: LoadLocalizationTask) : () -> InputStream? {
    override fun invoke() =
        task.owner.localizationFile(task.language)?.takeIf { it.isFile }?.inputStream()
}
