/*
 * Passes the held value to the callback, tagged as a cache source.
 */
package com.sellerex.id.ui.cache

internal class CacheCallback(private val callback: (Any, AssetSource) -> Unit, private val value: Any) : Function0<Unit>
{
	override operator fun invoke() = callback(value, AssetSource.CACHE)
}
