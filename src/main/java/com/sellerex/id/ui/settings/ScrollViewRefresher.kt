/*
 * Stores the page view as the settings scroll view when it is a NestedScrollView, null otherwise,
 * then reattaches the scroll listeners.
 */
package com.sellerex.id.ui.settings

import android.view.View

import androidx.core.widget.NestedScrollView

internal class ScrollViewRefresher(private val fragment: SettingsFragment) : Function1<View?, Unit> {
    override fun invoke(pageView: View?) {
        SettingsFragment.setScrollView(fragment, pageView as? NestedScrollView)
        fragment.attachScrollListeners()
    }
}
