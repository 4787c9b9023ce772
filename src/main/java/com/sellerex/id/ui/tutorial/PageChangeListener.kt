/*
 * Mirrors the content pager's selection onto the image pager, with animation, so positions must
 * match one to one between the two pagers. Without a view nothing happens.
 */
package com.sellerex.id.ui.tutorial

import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R

/**
 * Keeps the image pager on the image of the selected content page.
 */
internal class PageChangeListener(private val fragment: TutorialFragment) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        fragment.view?.findViewById<FlowPager>(R.id.imagePager)?.setCurrentItem(position, true)
    }
}
