/*
 * Layout-change listener that calls FastScroll.updateThumbPosition on every layout it receives.
 */
package com.sellerex.id.view

import android.view.View

/**
 * Places the FastScroll thumb again when the list is laid out anew.
 */
internal class LayoutChangeListener(private val fastScroll: FastScroll) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // The bounds are not compared, so a layout with unchanged size also places the thumb
        // again.
        fastScroll.updateThumbPosition()
    }
}
