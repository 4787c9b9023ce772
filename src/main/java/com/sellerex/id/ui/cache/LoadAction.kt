/*
 * Resolves a key from memory, then storage, delivering hits on the main thread; on a miss it
 * starts an external fetch and reports a persistent storage fallback.
 */
package com.sellerex.id.ui.cache

import com.sellerex.id.util.runOnMainThread

internal class LoadAction<T : Any>(private val cache: AssetCache<T>, private val key: String, private val loader: (T, AssetSource) -> Unit, private val fallback: ((AssetSource) -> Unit)?) : Function0<Unit?>
{
	override operator fun invoke(): Unit? = (cache.cachedValues[key] ?: cache.loadFromStorage(key)?.also { cache.cachedValues.putIfAbsent(key, it) })?.let { value -> runOnMainThread { loader(value, AssetSource.PERSISTENT_STORAGE) }; Unit } ?: run { cache.fetchExternal(key, loader); fallback?.invoke(AssetSource.PERSISTENT_STORAGE) }
}
