/*
 * Three-level lookup for assets of type T. load answers from cachedValues on the main thread, or
 * passes the request to an async LoadAction. loadFromStorage decodes the file under the cache
 * directory, and fetchExternal either returns that file or parks the receiver in pending. store
 * decodes downloaded bytes, writes them and, under the same pending lock, takes the waiting
 * receivers, which then get the value on the main thread.
 */
package com.sellerex.id.ui.cache

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sellerex.id.util.async
import com.sellerex.id.util.runOnMainThread
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Assets of one kind under baseDirectory of the cache directory: held in memory once decoded,
 * read from storage, and otherwise handed over when the download round stores them.
 */
abstract class AssetCache<T : Any>(context: Context)
{
	/**
	 * Holds the application context, so the cache does not keep an activity alive.
	 */
	private val context = context.applicationContext

	abstract val baseDirectory: String

	abstract fun decode(assetName: String, data: InputStream): T

	/**
	 * A concurrent map, because load reads it on the caller's thread while store writes it from
	 * whatever thread store runs on.
	 */
	internal val cachedValues = ConcurrentHashMap<String, T>()

	/**
	 * Receivers of assets that are not stored yet, by name; store gives them the asset as EXTERNAL.
	 */
	private val pending = mutableMapOf<String, MutableList<(T, AssetSource) -> Unit>>()

	/**
	 * The names receivers are waiting for, so that the download round fetches them first.
	 */
	fun names(): Set<String> = synchronized(pending) { pending.keys.toSet() }

	fun load(assetName: String, receiver: (T, AssetSource) -> Unit)
	{
		val cached = cachedValues[assetName]

		// A cache hit skips storage entirely; the cast lets CacheCallback take any value type.
		@Suppress("UNCHECKED_CAST")
		if (cached != null) runOnMainThread(CacheCallback(receiver as (Any, AssetSource) -> Unit, cached))
		else async(LoadAction(this, assetName, receiver, null))
	}

	/**
	 * Null when getCacheDirectory is null, for example when the cache folder cannot be created.
	 */
	private fun assetFile(assetName: String) = getCacheDirectory(context)?.let { File(it, "$baseDirectory/$assetName") }

	/**
	 * Null when the file is missing or does not decode.
	 */
	internal fun loadFromStorage(assetName: String): T? = try
	{
		// A directory or missing path gives null without opening anything; use closes the stream
		// after decoding.
		assetFile(assetName)?.takeIf { it.isFile }?.inputStream()?.use { decode(assetName, it) }
	}
	catch (e: IOException)
	{
		null
	}

	internal fun fetchExternal(assetName: String, receiver: (T, AssetSource) -> Unit)
	{
		// Checked again under the lock that store holds, so an asset stored since the first look is not missed.
		val stored = synchronized(pending) { loadFromStorage(assetName) ?: null.also { pending.getOrPut(assetName) { mutableListOf() }.add(receiver) } }

		// Called outside the lock, with PERSISTENT_STORAGE as the source.
		stored?.let { runOnMainThread { receiver(it, AssetSource.PERSISTENT_STORAGE) } }
	}

	/**
	 * Keeps the downloaded bytes when they decode; false when they don't or can't be written.
	 */
	fun store(assetName: String, data: ByteArray): Boolean
	{
		val file = assetFile(assetName) ?: return false
		val value = try
		{
			// Decoded before writing, so bytes that fail to decode never reach storage.
			decode(assetName, data.inputStream())
		}
		catch (e: IOException)
		{
			return false
		}

		val receivers = synchronized(pending)
		{
			val parent = file.parentFile ?: return false

			if (!parent.isDirectory && !parent.mkdirs()) return false

			try
			{
				file.writeBytes(data)
			}
			catch (e: IOException)
			{
				// A partly written file is removed, so a later loadFromStorage does not read it.
				file.delete()
				return false
			}

			// An older version held in memory is dropped; the new one is kept only when receivers wait for it.
			cachedValues.remove(assetName)
			// The receiver list leaves pending here, under the lock. So fetchExternal either saw
			// the written file or had its receiver in this list.
			pending.remove(assetName)
		}

		if (receivers != null) cachedValues[assetName] = value
		// One callback is posted per waiting receiver, and all of them get the same value.
		receivers?.forEach { Handler(Looper.getMainLooper()).post(ExternalCallback(it, this, assetName, value)) }

		return true
	}

	companion object
	{
		/**
		 * The folder of the downloaded assets inside the app's cache; null when it can't be created. mkdirs is false when
		 * another thread made it first, so the folder is checked again.
		 */
		fun getCacheDirectory(context: Context): File? = context.cacheDir?.let { File(it, "SupercellIdAssets") }?.takeIf { it.isDirectory || it.mkdirs() || it.isDirectory }
	}
}
