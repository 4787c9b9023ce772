/*
 * Fades the region list container to transparent over 150 ms with an ease-out curve. It does
 * nothing if the fragment is no longer added.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.animation.Interpolators

/**
 * Fades the list out while the dimmer fades, as the dialog closes.
 */
internal class ContainerFadeOutCallback(private val container: View, private val fragment: RegionListDialogFragment) : () -> Unit {
    override fun invoke() {
        if (!fragment.isAdded) return
        container.animate()
                .setDuration(150)
                .setInterpolator(Interpolators.easeOut)
                .alpha(0f)
                .start()
    }
}
