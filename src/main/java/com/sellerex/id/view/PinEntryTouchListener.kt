/*
 * Touch listener on PinEntryView's editText that takes over all of the field's touch handling.
 */
package com.sellerex.id.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Touches on the hidden field act as touches on the PinEntryView (a press focuses the field or
 * brings the keyboard back) and keep the cursor after the last digit, so digits are always added at
 * the end.
 */
internal class PinEntryTouchListener(private val pinEntryView: PinEntryView) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only ACTION_DOWN is forwarded, so PinEntryView.onTouchEvent sees a single down without
        // the rest of the gesture.
        if (event.action == MotionEvent.ACTION_DOWN) {
            pinEntryView.onTouchEvent(event)
        }
        pinEntryView.editText.setSelection(pinEntryView.editText.text.length)
        // Returning true consumes every event, so the field's own touch handling never moves the
        // cursor or starts a selection.
        return true
    }
}
