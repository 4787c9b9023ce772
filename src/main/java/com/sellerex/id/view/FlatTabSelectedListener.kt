/*
 * Passes TabLayout selection events on to FlatTabLayout.applyTabStyle, with the selected flag as
 * the second argument.
 */
package com.sellerex.id.view

import com.google.android.material.tabs.TabLayout

/**
 * Styles a FlatTabLayout tab as selected or not when the selection moves.
 */
internal class FlatTabSelectedListener(private val tabLayout: FlatTabLayout) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        tabLayout.applyTabStyle(tab, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tabLayout.applyTabStyle(tab, false)
    }

    /**
     * Reselecting a tab does nothing, because onTabSelected already styled it as selected.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
