package com.sellerex.id

import com.sellerex.id.util.NetworkUtil

object ResetStateAction : () -> Unit {
  /**
   * Clears drawables, sound player and file loader; ClearImageAssetsAction skips the sound player.
   */
  override fun invoke() {
    SupercellId.sharedServices.localAssetManager.drawables.cachedValues.clear()
    SupercellId.sharedServices.soundPlayer.reset()
    NetworkUtil.clear()
  }
}
