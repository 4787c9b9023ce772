package com.sellerex.id

import com.sellerex.id.util.FileLoader

object ClearAccountAction : (() -> Unit) {
  /**
   * Unlike ResetStateAction, this leaves the sound player untouched.
   */
  override fun invoke() {
    SupercellId.sharedServices.localAssetManager.drawables.cache.clear()
    FileLoader.clearCache()
  }
}
