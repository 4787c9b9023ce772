/*
 * Gives the asset cache a density-specific storage directory and turns raw asset bytes into a
 * Drawable, throwing IOException when the platform cannot parse them.
 */
package com.sellerex.id.ui.cache

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import java.io.IOException
import java.io.InputStream

/**
 * Decodes drawable assets for the manager's screen density.
 */
class DrawableAssetCache(private val manager: LocalAssetManager, context: Context) : AssetCache<Drawable>(context)
{
	override val baseDirectory: String = "Android/${manager.density.directoryName}"

	override fun decode(assetName: String, data: InputStream): Drawable
	{
		val typedValue = TypedValue()
		// Tagging the stream with the chosen density lets the platform scale the decoded bitmap
		// relative to it.
		typedValue.density = manager.density.densityDpi

		return Drawable.createFromResourceStream(manager.context.resources, typedValue, data, assetName) ?: throw IOException("Failed to parse $assetName")
	}
}
