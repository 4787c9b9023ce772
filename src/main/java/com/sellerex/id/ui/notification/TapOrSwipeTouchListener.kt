/*
 * Puts swipe-to-dismiss and tap detection on one view. Each event first goes through an internal
 * SwipeToDismissListener, which also shifts the event's local coordinates. A release near the
 * press point is treated as a tap: it calls onClick and consumes the event, and otherwise the
 * swipe listener's result is returned.
 */
package com.sellerex.id.ui.notification

import android.view.MotionEvent
import android.view.View
import com.sellerex.id.util.DensityHolder

class TapOrSwipeTouchListener(
        view: View,
        onDismiss: () -> Unit,
        private val onClick: (View?) -> Unit
) : View.OnTouchListener {

    private val swipeListener = SwipeToDismissListener(view, onDismiss)

    private var downX: Float = 0f
    private var downY: Float = 0f

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return false

        val dragResult = swipeListener.onTouch(v, event)

        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }

            MotionEvent.ACTION_UP -> {
                // A release within 10dp of the press counts as a tap
                val threshold = 10 * DensityHolder.dpPx
                // This compares squared distances, so no square root is needed. The x and y values
                // have already been shifted by the swipe listener's dragOffset.
                if ((event.x - downX) * (event.x - downX) + (event.y - downY) * (event.y - downY) <= threshold * threshold) {
                    onClick(v)
                    return true
                }
            }
        }

        return dragResult
    }
}
