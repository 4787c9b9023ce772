/*
 * A Runnable that turns RecyclerView's scroll state into one thumb offset on FastScroll, so it can
 * be posted whenever the list moves.
 */
package com.sellerex.id.view

import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the FastScroll thumb where the list is scrolled to: the share of the scroll range already
 * scrolled, of the FastScroll's height.
 */
internal class UpdateThumbPositionTask(
        private val recyclerView: RecyclerView,
        private val fastScroll: FastScroll
) : Runnable {
    override fun run() {
        // The range is the total content minus the visible part. With content 1000, visible 400
        // and offset 300, the proportion is 300/600 = 0.5, so a 200 px FastScroll puts the thumb
        // at 100.
        val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
        // When all content fits, the range is 0 or less and the thumb stays at the top instead of
        // dividing by zero.
        val proportion = if (range > 0) recyclerView.computeVerticalScrollOffset().toFloat() / range else 0f
        fastScroll.setScrollPosition(fastScroll.height * proportion)
    }
}
