/*
 * Scroll listener that keeps a floating section title in step with a list using a
 * LinearLayoutManager. firstVisibleItem belongs to the caller and is updated here, so the title is
 * looked up only when the first visible row changes.
 */
package com.sellerex.id.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/**
 * Shows the section title of the first visible row above the list. The next section's header
 * pushes it up as it arrives.
 */
internal class StickyHeaderScrollListener(
    private val stickyTitle: TextView,
    private val adapter: RegionListDialogFragment.RegionListAdapter,
    private val firstVisibleItem: Ref.IntRef
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        // An empty list shows no title.
        if (first == RecyclerView.NO_POSITION) {
            stickyTitle.visibility = View.INVISIBLE
            return
        }
        // A layout pass (dy 0) may follow a new filter, so the title is read again then.
        if (first != firstVisibleItem.element || dy == 0) {
            firstVisibleItem.element = first
            val title = adapter.getHeaderTitle(first)
            stickyTitle.text = title
            stickyTitle.visibility = if (title == null) View.INVISIBLE else View.VISIBLE
        }
        val next = first + 1
        val nextView = layoutManager.findViewByPosition(next)
        // Only the row right after the first one can push the title. With that header's top at 20
        // px and a 48 px title, translationY is -28; once its top is at 48 px or lower, the title
        // sits at 0.
        stickyTitle.translationY = if (nextView != null && next < adapter.itemCount && adapter.isHeader(next)) {
            minOf(0, nextView.top - stickyTitle.height).toFloat()
        } else {
            0f
        }
    }
}
