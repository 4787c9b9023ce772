/*
 * Tracks which downloaded assets are stored locally and whether their MD5 digests match a
 * manifest. Construction picks a screen density, builds the drawable cache, localizer and audio
 * store, then restores saved digests in the background, keeping only those whose files still
 * exist. loadManifest sets the expected digests, verifyAndStoreAsset records a digest only after
 * its bytes were stored, and mismatchedAssetPaths compares the two.
 */
package com.sellerex.id.ui.cache

import android.content.Context
import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.async
import com.sellerex.id.util.plusOptional
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class LocalAssetManager(context: Context)
{
	internal val context = context.applicationContext
	internal val density: Density
	val drawables: AssetCache<Drawable>
	private val audioStore: AssetFileStore
	/**
	 * Maps asset path to the hex digest of the stored bytes; concurrent because the init task and
	 * downloads both write it.
	 */
	internal val localAssets = ConcurrentHashMap<String, String>()

	val localizer: LocalizationManager
	val currentLanguage: String
		get() = localizer.currentLanguage ?: "en"

	private var expectedHashes: Map<String, String> = emptyMap()

	/**
	 * Paths with no local digest count as mismatched; before loadManifest runs this list is empty.
	 */
	val mismatchedAssetPaths: List<String> get() = expectedHashes.asIterable().filter { (assetName, expectedDigest) -> localAssets[assetName] != expectedDigest }.map { (assetName, _) -> assetName }

	init
	{
		density = Density.forDensity(this.context.resources.displayMetrics.densityDpi)
		drawables = DrawableAssetCache(this, this.context)
		localizer = LocalizationManager(this.context)
		audioStore = AssetFileStore(this.context)

		// Until this task finishes, localAssets lacks the digests saved by earlier runs.
		async {

			val prefs = this.context.getSharedPreferences("SupercellIdLocalAssetHashes", Context.MODE_PRIVATE)
			val storedDigests = prefs.all.map { Pair(it.key, it.value as String) }.toMap()
			val verifiedFiles = storedDigests
					.filter { (key, _) ->

						var exists = false
						AssetCache.getCacheDirectory(this.context)?.run { exists = File(this, key).exists() }
						exists

					}
					.toMap()

			localAssets.putAll(verifiedFiles)
		}
	}

	fun loadDrawable(assetName: String, receiver: (Drawable, AssetSource) -> Unit) = drawables.load(assetName, receiver)

	fun observeLocalizedString(key: String, receiver: (String) -> Unit) = localizer.getStringAsync(key, receiver)

	fun getLocalizedString(key: String): String? = localizer.getString(key)

	fun getLocalizedStringOrDefault(key: String): String? = localizer.getEnglishString(key)

	fun setLanguage(language: String) = localizer.loadLanguage(language)

	fun loadManifest(hashes: JSONObject)
	{
		val assets = hashes.getJSONObject("RemoteAssets")

		// Example: key Android/xhdpi with entry icon.png yields /Android/xhdpi/icon.png mapped to
		// that entry's digest.
		fun Iterator<String>.toHashMap(key: String, hashes: JSONObject) = asSequence().map { Pair("/$key/${it}", hashes.getString(it)) }.toMap()

		val densityAssets = assets.optJSONObject("Android")
				?.optJSONObject(density.directoryName)
				?.run { keys()?.toHashMap(key = "Android/${density.directoryName}", hashes = this) }

		val localizations = assets.optJSONObject("Localizations")
		val language = localizer.currentLanguage

		// Use the current language if the manifest lists it, otherwise fall back to English

		var localization = if (language == null) "en" else localizations?.keys()?.asSequence()?.firstOrNull { it == language } ?: "en"

		// With no current language or one the manifest lacks, English is loaded, and that choice
		// also selects which localization digests are expected.
		setLanguage(localization)

		val localizationAssets = localizations?.optJSONObject(localization)?.run { keys()?.toHashMap(key = "Localizations/${localization}", hashes = this) }

		val audioAssets = assets.optJSONObject("Android")
				?.optJSONObject("Audio")
				?.run { keys()?.toHashMap(key = "Android/Audio", hashes = this) }

		// Replaces earlier expectations entirely, so each manifest defines the whole checked set.
		expectedHashes = emptyMap<String, String>()
				.plusOptional(densityAssets)
				.plusOptional(localizationAssets)
				.plusOptional(audioAssets)

	}

	fun verifyAndStoreAsset(bytes: ByteArray?, assetPath: String)
	{
		try
		{
			val pathComponents = assetPath.split("/")

			if (bytes != null)
			{

				// Example: "/Localizations/en/strings.json" splits into "", "Localizations", "en",
				// "strings.json", so size is 4 and the language is "en".
				if (pathComponents.contains("Localizations") && pathComponents.size > 3)
				{
					val language = pathComponents[pathComponents.indexOf("Localizations") + 1]

					if (!localizer.saveLanguage(language, bytes)) return
				}
				else if (pathComponents.contains("Audio") && pathComponents.size > 3)
				{

					if (!audioStore.writeAsset(pathComponents.last(), bytes)) return

					audioStore.resolveAssetFile(pathComponents.last())?.let { SupercellId.sharedServices.soundPlayer.load(it) }

				}
				else if (pathComponents.contains("Android") && pathComponents.size > 3)
				{
					if (!drawables.store(pathComponents.last(), bytes)) return
				}
				else return

				// Each byte becomes two lowercase hex digits, since Formatter adds 256 to negative
				// bytes, giving a 32-character digest.
				val digest = MessageDigest.getInstance("MD5")
						.digest(bytes)
						.map { String.format("%02x", it) }
						.fold("") { accumulator, component -> accumulator + component }

				localAssets[assetPath] = digest

				persistHashes()
			}
		}
		catch (e: IOException)
		{
			// The hash is only recorded for assets that were stored
		}
	}

	internal fun persistHashes()
	{
		val prefs = context.getSharedPreferences("SupercellIdLocalAssetHashes", Context.MODE_PRIVATE).edit()

		// Clearing first makes the stored preferences mirror localAssets exactly; apply writes
		// asynchronously.
		prefs.clear()
		localAssets.forEach { (key, value) -> prefs.putString(key, value) }
		prefs.apply()
	}
}
