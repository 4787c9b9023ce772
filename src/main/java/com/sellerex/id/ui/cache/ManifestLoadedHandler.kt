/*
 * Success handler for the manifest request; it always reports true to the callback.
 */
package com.sellerex.id.ui.cache

/**
 * The manifest was read and handed on: the callback may download what differs from it.
 */
class ManifestLoadedHandler(private val callback: (Boolean) -> Unit) : (Unit) -> Unit
{
	override fun invoke(result: Unit) = callback(true)
}
