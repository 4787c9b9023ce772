/*
 * Treats a finger lift on a tab as a click and passes the target view and its position to the
 * optional callback.
 */
package com.sellerex.id.util

import android.view.MotionEvent
import android.view.View

internal class TabClickTouchListener(private val target: View, private val position: Int, private val callback: ((View, Int) -> Unit)?) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val handled: Boolean

        if (event.action == MotionEvent.ACTION_UP) {
            callback?.invoke(target, position)
            handled = true
        } else {
            // Consuming ACTION_DOWN lets this view receive the later ACTION_UP. All other actions
            // return false.
            handled = event.action == MotionEvent.ACTION_DOWN
        }

        return handled
    }
}
