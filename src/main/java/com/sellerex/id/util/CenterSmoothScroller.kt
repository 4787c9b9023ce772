package com.sellerex.id.util

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Custom SmoothScroller class which will center the target view in the recycler view.
 */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Centers the view instead of snapping to an edge, so snapPreference is unused. Box 0..100
        // and view 200..240 give 50 - 220 = -170.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // Milliseconds per pixel, so one inch of scrolling takes 10 ms at any screen density.
        return 10f / displayMetrics.densityDpi
    }
}
