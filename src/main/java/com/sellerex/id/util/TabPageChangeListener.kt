/*
 * Keeps tab views in step with a ViewPager. It records the latest scroll state, and on each page
 * selection it restyles the tabs through TabViewUtils.selectTab.
 */
package com.sellerex.id.util

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer

class TabPageChangeListener internal constructor(
    private val context: Context,
    private val tabs: List<View>,
    private val tabsProvider: () -> List<TabData>
) : ViewPager.SimpleOnPageChangeListener() {
    /**
     * This relies on onPageScrollStateChanged arriving before onPageSelected.
     */
    private var scrollState = ViewPager.SCROLL_STATE_IDLE

    override fun onPageScrollStateChanged(state: Int) {
        this.scrollState = state
    }

    override fun onPageSelected(position: Int) {
        // Only a selection that arrives while the pager is settling plays the sound and animates.
        // Any other recorded state switches the tabs without animation.
        val animate = scrollState == ViewPager.SCROLL_STATE_SETTLING

        if (animate) {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
        }

        // tabsProvider is called on every selection, so the tab data it returns is current at that
        // moment.
        TabViewUtils.selectTab(context, tabs, tabsProvider(), position, animate)
    }
}
