/*
 * Invoking it empties the local asset manager's cached drawables and then calls NetworkUtil.clear.
 */
package com.sellerex.id

import com.sellerex.id.util.NetworkUtil

object ClearImageAssetsAction : (() -> Unit) {
  /**
   * Unlike ResetStateAction, this leaves the sound player untouched.
   */
  override fun invoke() {
    SupercellId.sharedServices.localAssetManager.drawables.cachedValues.clear()
    NetworkUtil.clear()
  }
}
