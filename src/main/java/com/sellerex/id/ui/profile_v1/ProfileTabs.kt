/*
 * Builds and drives a tab bar whose tabs are tied to a ViewPager. The tab views are first gathered
 * from a container with getTabViews and then wired with setupTabs, which registers a page-change
 * listener and sets titles and touch handlers. After that, page changes call updateTabSelection,
 * which restyles every tab by swapping its icon assets, background and alpha. The public functions
 * only delegate to the internal ones.
 */
package com.sellerex.id.ui.profile_v1

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.util.TabViewUtils
import com.sellerex.id.view.EdgeAntialiasingImageView

fun ViewGroup.getTabViews(): List<View> {
    return collectTabViews()
}

fun setupTabs(context: Context?, views: List<View>, pager: ViewPager?, onTabSelected: (View, Int) -> Unit) {
    initTabs(context, views, pager, onTabSelected)
}

internal fun ViewGroup.collectTabViews(): List<View> {
    val result = mutableListOf<View>()
    for (index in 0 until childCount) {
        getChildAt(index)?.let(result::add)
    }
    // The background view sits among the bar's children but is not a tab, so it is dropped; list
    // indices then count tabs only and can serve as tab positions.
    return result.filter { it.id != R.id.head_tab_bar_background }
}

internal fun initTabs(context: Context?, views: List<View>, pager: ViewPager?, onTabSelected: (View, Int) -> Unit) {
    // The listener gets the same list so page changes restyle exactly these tabs; with a null
    // pager no restyling is triggered from here.
    pager?.addOnPageChangeListener(TabPageChangeListener(context, views))

    views.forEachIndexed { index, view ->
        val titleStringId = when (index) {
            0 -> "account_games_tab"
            1 -> "account_settings_tab"
            else -> null
        }
        titleStringId?.let { TextLocalizer.setLocalizedText(view.findViewById<TextView>(R.id.tab_title), it) }

        // The list index becomes the position the callback receives when the finger lifts.
        view.setOnTouchListener(TabTouchListener(view = view, position = index, listener = onTabSelected))
    }
}

/**
 * Restyles every tab on each call, and a null context makes it a no-op. Example: with two tabs and
 * position 1, tab 0 gets its disabled icons, no background and alpha 0.3, while tab 1 gets its
 * active icons, the shadow background and alpha 1.
 */
internal fun updateTabSelection(context: Context?, tabViews: List<View>, position: Int, animate: Boolean = false) {
    if (context == null) return
    tabViews.forEachIndexed { i, tab ->
        val tabImageId = when (i) {
            0 -> "tab_icon_star_blue.png"
            1 -> "tab_icon_id.png"
            else -> null
        }

        val tabImageRedId = when (i) {
            0 -> "tab_icon_face_red.png"
            1 -> "tab_icon_gear.png"
            else -> null
        }

        val tabImageDisabledId = when (i) {
            0 -> "tab_icon_star_blue_disabled.png"
            1 -> "tab_icon_id_disabled.png"
            else -> null
        }

        val tabImageRedDisabledId = when (i) {
            0 -> "tab_icon_face_disabled.png"
            1 -> "tab_icon_gear_disabled.png"
            else -> null
        }

        // This is set for every tab, including tabs past index 1, which get no icon swap.
        tab.isActivated = i == position

        if (i == position) {
            if (tabImageId != null) {
                TextLocalizer.setImageAsset(tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left), tabImageId)
            }

            if (tabImageRedId != null) {
                TextLocalizer.setImageAsset(tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right), tabImageRedId)
            }

            tab.findViewById<RelativeLayout>(R.id.tab_icon).setBackgroundResource(R.drawable.tab_icon_shadows)
            tab.alpha = 1f
            // The active icons are set above before this step, so the pair animation plays on the
            // selected images.
            if (animate) {
                val left = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                val right = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                TabViewUtils.animateIconPair(left, right, 13)
            }
        } else {
            if (tabImageDisabledId != null) {
                TextLocalizer.setImageAsset(tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left), tabImageDisabledId)
            }

            if (tabImageRedDisabledId != null) {
                TextLocalizer.setImageAsset(tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right), tabImageRedDisabledId)
            }

            // Clearing the background removes the shadow that was applied while this tab was
            // selected.
            ViewCompat.setBackground(tab.findViewById<RelativeLayout>(R.id.tab_icon), null)
            tab.alpha = 0.3f
        }
    }
}
