/*
 * Starts an asset load and hands back a deferred that BitmapCallback later completes with the
 * bitmap or an error.
 */
package com.sellerex.id.shadow

import android.graphics.Bitmap
import com.sellerex.id.ui.cache.LocalAssetManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal fun loadBitmap(assets: LocalAssetManager, resourceName: String): Deferred<Bitmap> {
    // The null parent means no job owns this deferred.
    val deferred = CompletableDeferred<Bitmap>(null)

    assets.loadDrawable(resourceName, BitmapCallback(deferred, resourceName))

    return deferred
}
