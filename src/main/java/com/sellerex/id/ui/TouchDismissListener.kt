/*
 * On any touch of the root view, hides the keyboard and clears the current focus. Returning false
 * leaves the touch unconsumed for other handlers.
 */
package com.sellerex.id.ui

import android.view.MotionEvent
import android.view.View

internal class TouchDismissListener(private val owner: FocusClearingFragment) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        owner.activity?.hideKeyboard()
        owner.activity?.run {
            currentFocus?.clearFocus()
        }
        return false
    }
}
