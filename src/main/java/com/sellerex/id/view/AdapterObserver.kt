/*
 * RecyclerView adapter observer that calls FastScroll.updateThumbPosition after structural
 * changes.
 */
package com.sellerex.id.view

import androidx.recyclerview.widget.RecyclerView

/**
 * Places the FastScroll thumb again when the list's rows change.
 */
internal class AdapterObserver(private val fastScroll: FastScroll) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        fastScroll.updateThumbPosition()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        fastScroll.updateThumbPosition()
    }

    /**
     * Item range changes and moves keep the base class's empty handlers, so they do not move the
     * thumb.
     */
    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        fastScroll.updateThumbPosition()
    }
}
