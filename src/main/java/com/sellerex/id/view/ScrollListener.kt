/*
 * RecyclerView scroll listener that places the FastScroll thumb again on each scroll step.
 */
package com.sellerex.id.view

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R

/**
 * Moves the FastScroll thumb along with the list, except while the thumb itself is being dragged.
 */
internal class ScrollListener(private val fastScroll: FastScroll) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A selected thumb marks a drag in progress. Skipping the update then keeps the thumb
        // under the finger while the drag scrolls the list.
        if (!fastScroll.findViewById<ImageView>(R.id.fastscroll_thumb).isSelected) {
            fastScroll.updateThumbPosition()
        }
    }
}
