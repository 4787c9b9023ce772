/*
 * Gives visual feedback while a view is pressed. Mode 0 shrinks the view to 95% scale and returns
 * it to full size with an overshoot. Mode 1 fades it to half alpha and back. Any other mode only
 * tracks the pressed flag. The flag lives in a BooleanRef shared across events. It is set on down,
 * and cleared either by the first move that leaves the view's bounds grown by the touch slop or by
 * up or cancel. Each clearing restores the view.
 */
package com.sellerex.id.util

import android.view.MotionEvent
import android.view.View
import com.sellerex.id.animation.Interpolators
import kotlin.jvm.internal.Ref

internal class PressFeedbackTouchListener(
    private val pressedRef: Ref.BooleanRef,
    private val mode: Int,
    private val touchSlop: Int
) : View.OnTouchListener {
    override fun onTouch(v: View, e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                pressedRef.element = true
                when (mode) {
                    0 -> v.animate().scaleX(0.95f).scaleY(0.95f)
                        .setInterpolator(Interpolators.easeOutSlow).setDuration(180L).start()

                    1 -> v.animate().alpha(0.5f)
                        .setInterpolator(Interpolators.easeOut).setDuration(100L).start()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Only the first move outside the slop restores the view; later moves see the
                // cleared flag and do nothing until the next down.
                if (pressedRef.element && !v.isWithinTouchSlop(e, touchSlop)) {
                    pressedRef.element = false
                    when (mode) {
                        0 -> v.animate().scaleX(1f).scaleY(1f)
                            .setInterpolator(Interpolators.overshoot).setDuration(120L).start()

                        1 -> v.animate().alpha(1f)
                            .setInterpolator(Interpolators.easeOut).setDuration(100L).start()
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pressedRef.element = false
                when (mode) {
                    0 -> v.animate().scaleX(1f).scaleY(1f)
                        .setInterpolator(Interpolators.overshoot).setDuration(120L).start()

                    1 -> v.animate().alpha(1f)
                        .setInterpolator(Interpolators.easeOut).setDuration(100L).start()
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // clicks, still runs.
        return false
    }
}
