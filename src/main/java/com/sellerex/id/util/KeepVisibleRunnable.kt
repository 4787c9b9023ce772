/*
 * Does the same scroll for a plain ScrollView. The view's bottom, in window coordinates, is
 * compared with the container's bottom minus its bottom padding, the manual inset and a 4 dp gap.
 */
package com.sellerex.id.util

import android.view.View
import android.widget.ScrollView

internal class KeepVisibleRunnable(
    private val container: ScrollView,
    private val view: View,
    private val manualInsetAdjustment: Int
): Runnable {
    override fun run() {
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        val childBottomY = loc[1] + view.height
        container.getLocationInWindow(loc)
        val visibleBottom =
            loc[1] + container.height - container.paddingBottom - manualInsetAdjustment - (4 * DensityHolder.dpPx).toInt()
        val deltaY = childBottomY - visibleBottom
        if (deltaY > 0) {
            container.smoothScrollBy(0, deltaY)
        }
    }
}
