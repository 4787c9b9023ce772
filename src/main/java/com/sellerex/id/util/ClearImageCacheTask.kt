/*
 * Deletes the image folders on disk, then clears the drawables held in memory and the recorded
 * asset keys, and saves the hashes so that the disk and the records agree.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.cache.AssetCache
import java.io.File

/**
 * Deletes the downloaded images (the density folders under "Android"; "Android/Audio" holds the
 * sounds and stays) and forgets their digests, so that the next download round fetches them again.
 */
internal class ClearImageCacheTask(private val context: Context) : () -> Unit {

    override fun invoke() {
        // With no cache directory or no Android folder nothing is deleted, but the records below
        // are still cleared.
        AssetCache.getCacheDirectory(context)?.let { File(it, "Android").listFiles() }
                ?.filter { it.name != "Audio" }
                ?.forEach { it.deleteRecursively() }

        SupercellId.sharedServices.localAssetManager.run {
            drawables.cachedValues.clear()
            // Keys under /Android/ are dropped except for those under /Android/Audio/, which
            // matches the folders kept on disk.
            localAssets.keys.removeAll { it.startsWith("/Android/") && !it.startsWith("/Android/Audio/") }
            persistHashes()
        }
    }
}
