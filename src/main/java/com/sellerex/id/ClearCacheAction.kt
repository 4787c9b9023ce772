package com.sellerex.id

import com.sellerex.id.ui.cache.AssetCache

object ClearCacheAction : (() -> Unit) {
  override fun invoke() {
    with(SupercellId.sharedServices.localAssetManager) {
      // Without a cache directory nothing is cleared, not even the in-memory caches.
      val cacheDir = AssetCache.getCacheDirectory(context) ?: return
      cacheDir.deleteRecursively()
      drawables.cachedValues.clear()
      localizer.currentLanguage = null
      // Both text maps emptied, so no text of the deleted files is shown any more.
      localizer.englishCache = emptyMap()
      localizer.cache = emptyMap()
      localAssets.clear()
      persistHashes()
    }
  }
}
