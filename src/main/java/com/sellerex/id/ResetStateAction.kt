package com.sellerex.id

import com.sellerex.id.util.FileLoader

object ResetStateAction : () -> Unit {
  /**
   * Clears drawables, sound player and file loader; ClearAccountAction skips the sound player.
   */
  override fun invoke() {
    SupercellId.sharedServices.localAssetManager.drawables.cache.clear()
    SupercellId.sharedServices.soundPlayer.reset()
    FileLoader.clearCache()
  }
}
