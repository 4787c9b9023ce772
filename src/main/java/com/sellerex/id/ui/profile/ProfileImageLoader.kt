/*
 * Loads a named asset through the shared local asset manager, wrapping the caller's callback so
 * the result arrives sized as a friend-list icon; loadDrawable and invoke share one path.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.AssetLoader

internal class ProfileImageLoader(val adapter: FriendsFragment.FriendsAdapter)
  : ((String, (BitmapDrawable) -> Unit) -> Unit), AssetLoader {

  override fun loadDrawable(assetName: String, callback: (BitmapDrawable) -> Unit) = invoke(assetName, callback)

  override fun invoke(
    key: String,
    callback: (BitmapDrawable) -> Unit
  ) {
    SupercellId.sharedServices.localAssetManager.loadDrawable(key, ProfileImageCallback(this, callback))
  }

}
