/*
 * Makes the dimmer fully transparent, then fades it to opaque over 150 ms with an ease-out curve.
 * It does nothing if the fragment is no longer added.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.animation.Interpolators

/**
 * Fades the dimmer in once the full-screen list is laid out.
 */
internal class DimmerLayoutCallback(private val dimmer: View, private val fragment: RegionListDialogFragment) : () -> Unit {
    override fun invoke() {
        if (!fragment.isAdded) return
        dimmer.alpha = 0f
        dimmer.animate()
                .setDuration(150)
                .setInterpolator(Interpolators.easeOut)
                .alpha(1f)
                .start()
    }
}
