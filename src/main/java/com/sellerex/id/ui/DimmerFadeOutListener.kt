/*
 * When the dimmer's fade ends, it creates a DismissFallback for the fragment and invokes it, so
 * that step waits until the fade has finished.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Closes the dialog when the dimmer has faded out.
 */
internal class DimmerFadeOutListener(private val fragment: RegionListDialogFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        DismissFallback(fragment).invoke()
    }
}
