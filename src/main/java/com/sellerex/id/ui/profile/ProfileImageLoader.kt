package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.SupercellId

internal class ProfileImageLoader(val adapter: ProfileFragment2.FriendsAdapter)
  : ((String, (BitmapDrawable) -> Unit) -> Unit) {

  override fun invoke(
    key: String,
    callback: (BitmapDrawable) -> Unit
  ) {
    SupercellId.sharedServices.imageLoader.load(key, ProfileImageCallback(this, callback))
  }

}
