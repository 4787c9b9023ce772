/*
 * Passes the ViewPager scroll position to the flow's progress listener as a fractional page, so
 * page 2 scrolled a quarter gives 2.25. When a page is selected, calls onDismissFocus on it if it
 * is still available.
 */
package com.sellerex.id.ui

import androidx.viewpager.widget.ViewPager

class FlowPageChangeListener(private val fragment: FlowFragment, private val holder: FlowFragment.PageHolder) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        FlowFragment.progressListener(fragment)?.setPageProgress(position + positionOffset)
    }

    override fun onPageSelected(position: Int) {
        val page = holder.pages[position]?.get()
        page?.onDismissFocus()
    }
}
