/*
 * Sizes an indicator from its companion's width and places it on a ConstraintLayout circle whose
 * radius is half that width.
 */
package com.sellerex.id.util

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt

internal object IndicatorLayout {
    fun sizeIndicator(indicator: View, companion: View) {
        // Companion width in dp divided by 3.3, clamped to 14–24 dp, then turned back to px; e.g.
        // 330 px at 2 px per dp gives 50 dp, clamped to 24, so 48 px.
        var size = companion.width / DensityHolder.dpPx / 3.3f
        size = if (size < 14f) {
            // min size
            14f
        } else if (size > 24f) {
            // max size
            24f
        } else size
        size *= DensityHolder.dpPx

        // Place the indicator on a circle around the companion
        val radius = companion.width / 2
        val layoutParams = (indicator.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // This return leaves sizeIndicator, so with an unchanged radius neither the new size
            // nor a layout request is applied.
            if (circleRadius == radius) {
                // nothing to do
                return
            }
            circleRadius = radius
            this.width = size.roundToInt()
            this.height = size.roundToInt()
        }
        indicator.layoutParams = layoutParams
        indicator.parent.requestLayout()
    }
}
