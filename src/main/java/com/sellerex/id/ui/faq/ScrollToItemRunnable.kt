package com.sellerex.id.ui.faq

import android.graphics.Rect
import android.view.View
import androidx.core.widget.NestedScrollView
import com.sellerex.id.animation.Interpolators
import kotlin.math.roundToInt

/**
 * Scrolls the FAQ list down so that an expanding row's bottom, plus padding, comes into view. Each
 * step moves an interpolated share of the remaining distance.
 */
internal class ScrollToItemRunnable(private val scrollView: NestedScrollView, private val itemRow: View, private val bottomPadding: Int, private val expandAmount: Float) : Runnable {
    override fun run() {
        val row = Rect(0, 0, 0, itemRow.height)
        // Converts the row's bottom into the scroll view's content coordinates.
        scrollView.offsetDescendantRectToMyCoords(itemRow, row)
        // For example, a row bottom of 1500 with padding 40 and a height of 1000 gives 540.
        val targetScroll = row.bottom + bottomPadding - scrollView.height
        // It only scrolls down; when the row is already visible, nothing happens.
        if (targetScroll > scrollView.scrollY) {
            val from = scrollView.scrollY
            // Moves from the current scroll toward the target by descendAndAscend evaluated at
            // expandAmount.
            scrollView.scrollTo(0, (from + (targetScroll - from) * Interpolators.descendAndAscend.getInterpolation(expandAmount)).roundToInt())
        }
    }
}
