/*
 * Starts the list one full container height below its laid-out place and animates it back to 0
 * over 300 ms. It does nothing if the fragment is no longer added.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.animation.Interpolators

/**
 * Slides the list up from the bottom once the full-screen dialog is laid out.
 */
internal class ContainerLayoutCallback(private val container: View, private val fragment: RegionListDialogFragment) : () -> Unit {
    override fun invoke() {
        if (!fragment.isAdded) return
        container.translationY = container.height.toFloat()
        container.animate()
                .setDuration(300)
                .setInterpolator(Interpolators.easeOut)
                .translationY(0f)
                .start()
    }
}
