package com.sellerex.id

import com.sellerex.id.ui.cache.AssetCache
import com.sellerex.id.ui.cache.LocalizationManager
import kotlinx.coroutines.CompletableDeferred

object ClearCacheAction : (() -> Unit) {
  override fun invoke() {
    with(SupercellId.sharedServices.localAssetManager) {
      // Without a cache directory nothing is cleared, not even the in-memory caches.
      val cacheDir = AssetCache.getCacheDirectory(context) ?: return
      cacheDir.deleteRecursively()
      drawables.cache.clear()
      localizer.current = null
      // An already-completed empty state, so anything awaiting localizations resumes at once.
      localizer.state.set(CompletableDeferred(LocalizationManager.State(emptyMap(), emptyMap())))
      localAssets.clear()
      persistHashes()
    }
  }
}
