/*
 * Reacts to new system window insets for the activity. When the left or right inset differs from
 * the stored windowRect, it recomputes the panel margins and head size. Changes to the top or
 * bottom alone do not trigger this. While windowRect is null it only stores the insets, and it
 * always stores them last.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import com.sellerex.id.view.RootFrameLayout

class InsetsListener internal constructor(private val owner: InsetsListenerFactory) : RootFrameLayout.InsetsListener {
    override fun onInsetsChanged(systemWindowInsets: Rect) {
        val activity = owner.activity
        if (activity.windowRect != null &&
                (systemWindowInsets.left != activity.windowRect!!.left ||
                systemWindowInsets.right != activity.windowRect!!.right)) {

            activity.updatePanelMargins()
            activity.updateHeadSize()
        }
        activity.windowRect = systemWindowInsets
    }
}
