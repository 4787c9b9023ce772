/*
 * Loads a named drawable asynchronously and, once the view has been laid out, sets it as this
 * TextView's start compound drawable.
 */
package com.sellerex.id.util

import android.graphics.Rect
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

fun TextView.fetchCompoundDrawableStart(assetName: String, bounds: Rect?) {
    // The weak reference lets the view be collected while the load is pending. If the view is
    // gone, the callback does nothing.
    val weakView = WeakReference(this)

    SupercellId.sharedServices.localAssetManager.loadDrawable(assetName) { asset, _ ->
        val targetView = weakView.get()

        if (targetView != null) {
            // Bounds that are given replace the drawable's own; without them, the intrinsic size
            // is used.
            if (bounds != null) {
                asset.bounds = bounds

                targetView.runAfterLayout {
                    TextViewCompat.setCompoundDrawablesRelative(targetView, asset, null, null, null)
                }
            } else {
                targetView.runAfterLayout {
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(targetView, asset, null, null, null)
                }
            }
        }
    }
}
