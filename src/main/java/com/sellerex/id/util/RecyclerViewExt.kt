/*
 * Helpers for row lists and RecyclerView: corner rounding around DividerRow entries, a
 * scroll-offset estimate and a scroll to a position once layout has finished.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.RecyclerView

fun List<RowItem>.roundTopCorners(index: Int): Boolean {
    // A row rounds its top when it is first or the row above is not a DividerRow; in [A, Divider,
    // B], B does not.
    return index == 0 || this[index - 1] !is DividerRow
}

fun List<RowItem>.roundBottomCorners(index: Int): Boolean {
    return index == size - 1 || this[index + 1] !is DividerRow
}

fun RecyclerView.estimatedScrollY(offset: Int): Int {
    val itemCount = adapter?.itemCount ?: 0
    return if (itemCount == 0) {
        0
    } else {
        val firstRowViewHolder = findViewHolderForAdapterPosition(0)
        if (firstRowViewHolder != null) {
            val view = firstRowViewHolder.itemView
            // With paddingTop 16 and the first row's top at -84, this gives 100; it never goes
            // below 0.
            Math.max(0, -view.top + paddingTop)
        } else {
            // When the first row is not laid out, the caller's offset stands in for the scrolled
            // distance.
            paddingTop + offset
        }
    }
}

fun RecyclerView.scrollCenterToPosition(position: Int) {
    ViewUtils.runAfterLayout(this) {
        val smoother = CenterSmoothScroller(context)
        smoother.targetPosition = position
        layoutManager?.startSmoothScroll(smoother)
    }
}
