/*
 * Copies a loaded bitmap drawable, sizes it to the friend-list game icon dimension and hands it to
 * the caller's callback.
 */
package com.sellerex.id.ui.profile

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import com.sellerex.id.ui.cache.AssetSource

internal class ProfileImageCallback(
    private val parent: ProfileImageLoader,
    private val callback: (BitmapDrawable) -> Unit
) : ((Drawable, AssetSource) -> Unit) {

  override fun invoke(drawable: Drawable, assetSource: AssetSource) {
    val context = parent.adapter.contextRef.get()

    // If the adapter's context reference is cleared, or the drawable is not a bitmap drawable, the
    // callback is never called.
    if (context != null) {
      val bitmap = (drawable as? BitmapDrawable)
          ?.let { BitmapDrawable(context.resources, it.bitmap) }
      val gameIconSize = context.resources
          .getDimensionPixelSize(R.dimen.friend_list_game_icon_size)

      bitmap?.bounds = Rect(0, 0, gameIconSize, gameIconSize)
      bitmap?.let(callback)
    }
  }

}
