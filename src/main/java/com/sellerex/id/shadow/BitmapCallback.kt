/*
 * Turns a drawable-load callback into a coroutine result. A BitmapDrawable completes the shared
 * deferred with its bitmap. Any other drawable completes it with a Resources.NotFoundException
 * that names the resource.
 */
package com.sellerex.id.shadow

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.ui.cache.AssetSource
import kotlinx.coroutines.CompletableDeferred

internal class BitmapCallback(
        private val deferred: CompletableDeferred<Bitmap>,
        private val resourceName: String
) : (Drawable, AssetSource) -> Unit {

    override fun invoke(drawable: Drawable, source: AssetSource) {
        // The as? cast gives null for every other drawable type, so those take the failure branch.
        val bitmap = (drawable as? BitmapDrawable)?.bitmap
        if (bitmap != null) {
            deferred.complete(bitmap)
        } else {
            deferred.completeExceptionally(Resources.NotFoundException("$resourceName not found"))
        }
    }
}
