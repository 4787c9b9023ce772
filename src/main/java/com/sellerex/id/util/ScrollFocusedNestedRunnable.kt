/*
 * Scrolls a NestedScrollView until the focused view's bottom edge sits at least 4 dp above the
 * visible bottom, which also excludes the bottom padding and the manual inset; a field that is
 * already visible causes no scroll.
 */
package com.sellerex.id.util

import android.view.View
import androidx.core.widget.NestedScrollView

internal class ScrollFocusedNestedRunnable(
    private val focusedView: View,
    private val container: NestedScrollView,
    private val manualInsetAdjustment: Int
): Runnable {
    override fun run() {
        val loc = IntArray(2)
        focusedView.getLocationInWindow(loc)
        val fieldBottomY = loc[1] + focusedView.height
        container.getLocationInWindow(loc)
        val visibleBottom =
            loc[1] + container.height - container.paddingBottom - manualInsetAdjustment - (4 * DensityHolder.dpPx).toInt()
        val deltaY = fieldBottomY - visibleBottom
        if (deltaY > 0) {
            container.smoothScrollBy(0, deltaY)
        }
    }
}
