/*
 * Turns touches on a tab into a selection callback. ACTION_DOWN is consumed so the view keeps
 * getting the gesture, and ACTION_UP reports the stored view and position.
 */
package com.sellerex.id.ui.profile_v1

import android.view.MotionEvent
import android.view.View

internal class TabTouchListener(
        private val view: View,
        private val position: Int,
        private val listener: ((View, Int) -> Unit)?
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_UP -> {
                listener?.invoke(view, position)
                true
            }
            MotionEvent.ACTION_DOWN -> true
            else -> false
        }
    }
}
