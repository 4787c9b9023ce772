/*
 * Runnable that hands the held value to the callback, tagged as externally sourced.
 */
package com.sellerex.id.ui.cache

class ExternalCallback(private val callback: Any, private val cache: AssetCache<*>, private val key: String, private val value: Any): Runnable
{
	override fun run() = ((callback) as (Any, AssetSource) -> Unit)(value, AssetSource.EXTERNAL)
}
