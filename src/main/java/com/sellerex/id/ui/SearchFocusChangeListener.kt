/*
 * Losing the focus hides the keyboard; TouchInterceptor depends on this when it clears the search
 * focus.
 */
package com.sellerex.id.ui

import android.view.View

/**
 * The keyboard goes away when the search field loses the focus.
 */
internal class SearchFocusChangeListener(private val fragment: RegionListDialogFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) fragment.hideKeyboard()
    }
}
