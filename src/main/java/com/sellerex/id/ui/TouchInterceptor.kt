/*
 * Touch hook for the list container. On a finger down while the search field has the focus, the
 * focus is cleared.
 */
package com.sellerex.id.ui

import android.view.MotionEvent
import android.widget.EditText
import com.sellerex.id.R
import com.sellerex.id.view.TouchInterceptingFrameLayout

/**
 * A touch on the list takes the focus from the search field and hides the keyboard. The touch
 * itself goes on to the list.
 */
internal class TouchInterceptor(private val fragment: RegionListDialogFragment) : (TouchInterceptingFrameLayout, MotionEvent) -> Boolean {
    override fun invoke(layout: TouchInterceptingFrameLayout, event: MotionEvent): Boolean {
        val searchField = fragment.getCachedView(R.id.searchField) as EditText?
        // SearchFocusChangeListener hides the keyboard as the focus leaves.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && searchField?.hasFocus() == true) {
            searchField.clearFocus()
        }
        // Returning false never consumes the touch, so scrolls and taps reach the list as usual.
        return false
    }
}
