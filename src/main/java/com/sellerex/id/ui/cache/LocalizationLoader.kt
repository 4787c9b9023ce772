/*
 * State for one configuration's remote assets: the base URL, the count of downloads still running,
 * and the languages from the last manifest handled.
 */
package com.sellerex.id.ui.cache

import com.sellerex.id.SupercellId
import org.json.JSONObject
import java.util.Date

/**
 * The asset server of one configuration: checks its manifest and counts the downloads of a round.
 */
class LocalizationLoader(assetsUrl: String)
{
	val baseUrl = assetsUrl

	@Volatile
	var lastManifestCheck: Date? = null

	/**
	 * Downloads of the current round not finished yet; changed under this object's lock.
	 */
	@Volatile
	var pendingDownloads = 0

	/**
	 * The languages the last manifest this loader handled lists.
	 */
	@Volatile
	var baseLocales: List<String> = emptyList()
		private set

	/**
	 * Signed in, the same languages go first; only the game no longer does, as the profile shows every game.
	 */
	val profileLocales: List<String> get() = baseLocales

	/**
	 * Blocks on the network: call it off the main thread.
	 */
	fun loadManifest(url: String) = RemoteAssetCheck(this, url).check()

	/**
	 * Gives the manifest's digests to the asset manager, whose mismatches the download round fetches.
	 */
	fun update(response: JSONObject) = SupercellId.sharedServices.localAssetManager.loadManifest(response)

	fun handleResponse(response: JSONObject)
	{
		// Takes the keys of RemoteAssets.Localizations:
		// {"RemoteAssets":{"Localizations":{"en":{},"fr":{}}}} gives en and fr. A missing object
		// at either level gives an empty list.
		baseLocales = response.optJSONObject("RemoteAssets")?.optJSONObject("Localizations")?.keys()?.asSequence()?.toList() ?: emptyList()
	}
}
