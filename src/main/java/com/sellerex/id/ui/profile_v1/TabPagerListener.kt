/*
 * Routes tab taps in the profile head to a pager when one exists. Otherwise it records the
 * selection on the head and redraws the tab highlight itself.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A tapped tab of the head's tab bar turns the attached pager to its page. With no pager attached,
 * the tab is kept as the head's selected tab, which ProfileV1Fragment applies to its pager.
 */
internal class TabPagerListener(
        private val tabs: List<View>,
        private val head: ProfileV1Fragment.ProfileHeadFragment,
        private val pager: ViewPager?
) : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
        if (pager != null) {
            pager.currentItem = position
        } else {
            head.selectedTab = position
            // Redraws the highlight from the same tab list and position. The pager branch does not
            // touch the tabs.
            updateTabSelection(head.context, tabs, position)
        }
    }
}
