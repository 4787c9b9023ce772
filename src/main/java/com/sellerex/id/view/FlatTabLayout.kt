/*
 * Tab strip whose tabs are inflated from a custom button layout and given localized titles and
 * icons through per-position key lambdas. Each tab is styled at insertion against the bound
 * ViewPager's current item. The tab button's own click does nothing, so selection follows the
 * pager and the listener registered in setupWithViewPager. applyTabStyle is the one place that
 * swaps title colour and icon between the selected and unselected looks.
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
import com.sellerex.id.ui.cache.setLocalizedImage
import com.sellerex.id.ui.cache.setLocalizedText

/**
 * Tab layout for Flat design
 */
class FlatTabLayout : TabLayout {

    /**
     * Each lambda maps a tab position to a localized key, and a null result leaves that title or
     * icon as the layout inflated it.
     */
    var getTitleKey: (Int) -> String? = { null }
    var getIconKey: (Int) -> String? = { null }
    var getIconDisabledKey: (Int) -> String? = { null }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    private var viewPager: ViewPager? = null

    override fun addTab(tab: Tab, position: Int, populated: Boolean) {
        super.addTab(tab, position, populated)

        tab.setCustomView(R.layout.flat_tab_button)
        tab.customView?.apply {
            getTitleKey(position)?.let { titleKey ->
                findViewById<TextView>(R.id.tab_title).setLocalizedText(titleKey)
            }
        }

        // Get button of the tab
        (tab.view as? View)?.apply {
            // Disable button sound effect & set it's click listener to nothing
            isSoundEffectsEnabled = false
            setOnClickListener { }
        }

        // With no pager bound, the comparison is against null and is false, so the tab starts
        // unselected.
        applyTabStyle(tab, position == viewPager?.currentItem)
    }

    override fun setupWithViewPager(viewPager: ViewPager?, setupTabFromContents: Boolean) {
        this.viewPager = viewPager
        super.setupWithViewPager(viewPager, setupTabFromContents)
        // Removing the listener first keeps repeated setup calls from registering it twice.
        removeOnTabSelectedListener(tabSelectedListener)
        addOnTabSelectedListener(tabSelectedListener)
    }

    private val tabSelectedListener = FlatTabSelectedListener(this)

    /* Update tab style */
    // region
    internal fun applyTabStyle(tab: Tab, selected: Boolean) {
        tab.customView?.apply {
            findViewById<TextView>(R.id.tab_title).setTextColor(ContextCompat.getColor(context,
                    if (selected) R.color.black
                    else R.color.gray40))
            (if (selected) getIconKey else getIconDisabledKey)(tab.position)?.let { key ->
                findViewById<EdgeAntialiasingImageView>(R.id.tab_icon).setLocalizedImage(key)
            }
        }
    }
    // endregion
}
