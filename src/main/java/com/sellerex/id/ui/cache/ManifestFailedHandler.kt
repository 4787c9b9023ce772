/*
 * Failure handler for the manifest request; whatever the exception, it reports false to the
 * callback.
 */
package com.sellerex.id.ui.cache

/**
 * The manifest could not be loaded: nothing is downloaded this time.
 */
class ManifestFailedHandler(private val loader: LocalizationLoader, private val callback: (Boolean) -> Unit) : (Exception) -> Unit
{
	override fun invoke(error: Exception) = callback(false)
}
