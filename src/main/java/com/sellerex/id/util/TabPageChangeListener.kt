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
     * 0 is SCROLL_STATE_IDLE; this relies on onPageScrollStateChanged arriving before
     * onPageSelected.
     */
    private var mScrollState = 0

    override fun onPageScrollStateChanged(state: Int) {
        this.mScrollState = state
    }

    override fun onPageSelected(position: Int) {
        // Only a selection reached while settling after a swipe or smooth scroll animates and
        // plays the sound; an instant jump switches silently.
        val animate = mScrollState == ViewPager.SCROLL_STATE_SETTLING

        if (animate) {
            val soundService = SupercellId.sharedServices.soundPlayer
            soundService.play(SoundPlayer.SoundEffect.TAB_SWITCH)
        }

        TabViewUtils.selectTab(context, tabs, tabsProvider(), position, animate)
    }
}
