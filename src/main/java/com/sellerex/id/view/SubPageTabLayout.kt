/*
 * Tab strip whose tabs each use an inflated custom layout with a localized title, black text when
 * selected and gray40 otherwise. When a tab is added, its title key and replacements are looked up
 * by position through the swappable getTitleKey and getTitleReplacements functions.
 * setupWithViewPager records the pager, which decides the initially selected tab and the indicator
 * color, and installs SubPageTabSelectedListener. detachPager clears both and adds one new tab.
 * Tab clicks go to TabClickListener with sound effects off.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.ui.cache.TextLocalizer

class SubPageTabLayout : TabLayout {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var pager: ViewPager? = null

    private val tabSelectedListener = SubPageTabSelectedListener(this)

    /**
     * Read only in addTab, so replacing these functions does not relabel tabs that already exist.
     * A null key leaves the title view untouched.
     */
    var getTitleKey: (position: Int) -> String? = DefaultTitleKey
    var getTitleReplacements: (position: Int) -> Map<String, String>? = DefaultTitleReplacements

    override fun addTab(tab: TabLayout.Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        tab.setCustomView(R.layout.subpage_tab_button)

        tab.customView?.apply {
            getTitleKey(position)?.also {

                val titleView = findViewById<TextView>(R.id.tab_title)

                TextLocalizer.setLocalizedText(titleView, it, getTitleReplacements(position).orEmpty())
            }
        }

        (tab.view as? View)?.apply {
            isSoundEffectsEnabled = false
            setOnClickListener(TabClickListener(this@SubPageTabLayout))
        }

        // With no pager attached, position 0 is treated as selected.
        updateTabTextColor(tab, position == (pager?.currentItem ?: 0))

        updateIndicatorColor()
    }

    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        pager = viewPager
        super.setupWithViewPager(viewPager, autoRefresh)
        // Removing before adding keeps repeated setup calls from registering the same listener
        // twice.
        removeOnTabSelectedListener(tabSelectedListener)
        addOnTabSelectedListener(tabSelectedListener)

        updateIndicatorColor()
    }

    internal fun updateTabTextColor(tab: TabLayout.Tab, selected: Boolean) {
        tab.customView?.also {
            val tabTitle = it.findViewById<TextView>(R.id.tab_title)
            val textColor = ContextCompat.getColor(
                it.context,
                if (selected) R.color.black else R.color.gray40
            )
            tabTitle.setTextColor(textColor)
        }
    }

    private fun updateIndicatorColor() {
        // Black when a pager is set and its adapter count is not 1, which includes a null adapter
        // (count 3 gives black, null gives black). Gray91 when there is no pager or the adapter
        // has exactly one page.
        if (pager != null && pager?.adapter?.count != 1) {
            setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.black))
        } else {
            setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.gray91))
        }
    }

    fun detachPager() {
        // The pager is cleared before addTab runs, so the new tab at position 0 is marked selected
        // and updateIndicatorColor picks gray91.
        this.pager = null
        super.setupWithViewPager(null)
        removeOnTabSelectedListener(tabSelectedListener)
        addTab(newTab())
    }
}
