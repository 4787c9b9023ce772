/*
 * Feeds a ViewPager one new fragment per TabData entry, created from the entry's class by
 * reflection. Item ids and positions both come from the fragment class, so a fragment whose class
 * is no longer in the list gets POSITION_NONE and is removed.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Adapter for ViewPager with TabData type items
 */
class TabPagerAdapter(fm: FragmentManager, private var tabs: List<TabData>) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return tabs.count()
    }

    override fun getItem(position: Int): Fragment {
        return tabs[position].fragmentClass.newInstance()
    }

    override fun getItemId(position: Int): Long {
        return tabs[position].fragmentClass.hashCode().toLong()
    }

    override fun getItemPosition(obj: Any): Int {
        val classObj = obj.javaClass
        val index = tabs.indexOfFirst { it.fragmentClass == classObj }
        return if (index != -1) index else POSITION_NONE
    }
}
