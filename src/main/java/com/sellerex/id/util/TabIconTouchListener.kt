/*
 * When a touch is released, plays the tab-switch sound and animates the tab's left and right icons
 * as a pair. It consumes only down and up events.
 */
package com.sellerex.id.util

import android.view.MotionEvent
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.view.EdgeAntialiasingImageView

class TabIconTouchListener(private val tabView: View) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val handled: Boolean

        if (event.action == MotionEvent.ACTION_UP) {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)

            // The icons are looked up in tabView, not in the touched view, so the listener can sit
            // on any view whose release should animate this tab.
            val iconLeft = tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
            val iconRight = tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
            TabViewUtils.animateIconPair(iconLeft, iconRight, 13)

            handled = true
        } else {
            handled = event.action == MotionEvent.ACTION_DOWN
        }

        return handled
    }
}
