/*
 * Passes TabLayout selection events on to SubPageTabLayout.updateTabTextColor, together with the
 * selected flag.
 */
package com.sellerex.id.view

import com.google.android.material.tabs.TabLayout

/**
 * Colours a SubPageTabLayout tab's title as selected or not when the selection moves.
 */
internal class SubPageTabSelectedListener(private val tabLayout: SubPageTabLayout) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        tabLayout.updateTabTextColor(tab, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tabLayout.updateTabTextColor(tab, false)
    }

    /**
     * Reselecting keeps the colour that onTabSelected already set.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
