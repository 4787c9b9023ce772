/*
 * Completion handler for one download. result is a ByteArray on success and anything else
 * otherwise.
 */
package com.sellerex.id.ui.cache

import com.sellerex.id.SupercellId

/**
 * Ends the download of one asset path (from url): stores the bytes (null after a failure) and, when it was the
 * round's last download, tells the callback whether every asset now matches the manifest.
 */
class LocalizationDownloadCallback(private val url: String, private val path: String, private val loader: LocalizationLoader, private val callback: (Boolean) -> Unit) : (Any?) -> Unit
{
	override fun invoke(result: Any?)
	{
		val assets = SupercellId.sharedServices.localAssetManager

		// Failures are not stored but still count toward the round.
		if (result is ByteArray) assets.verifyAndStoreAsset(result, path)

		// Decremented under the loader's lock, so of several concurrent callbacks exactly one sees
		// 0 and reports.
		val left = synchronized(loader) { --loader.pendingDownloads }

		if (left == 0) callback(assets.mismatchedAssetPaths.isEmpty())
	}
}
