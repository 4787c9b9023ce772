/*
 * Delivers the drawable to a callback instead of returning it.
 */
package com.sellerex.id.util

import android.graphics.drawable.BitmapDrawable

/**
 * Loads a drawable asset sized for a row, as ui.profile.ProfileImageLoader does for the friend rows.
 */
interface AssetLoader {
    fun loadDrawable(assetName: String, callback: (BitmapDrawable) -> Unit)
}
