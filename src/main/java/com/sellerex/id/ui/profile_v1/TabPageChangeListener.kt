/*
 * Tracks the pager's scroll state so each page selection can restyle the tabs in the right way. A
 * selection that arrives while the pager is settling plays the tab-switch sound and animates the
 * icons. Any other selection restyles the tabs at once and silently.
 */
package com.sellerex.id.ui.profile_v1

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer

class TabPageChangeListener internal constructor(
        private val context: Context?,
        private val tabs: List<View>
) : ViewPager.SimpleOnPageChangeListener() {
    /**
     * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
     */
    private var scrollState: Int = 0

    override fun onPageSelected(position: Int) {
        if (this.scrollState != ViewPager.SCROLL_STATE_SETTLING) {
            updateTabSelection(context, tabs, position, false)
        } else {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
            updateTabSelection(context, tabs, position, true)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        this.scrollState = state
    }
}
