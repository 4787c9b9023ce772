/*
 * Raises the host view's elevation from 0 to 8 in step with the animation, for example 4 at
 * fraction 0.5.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator

internal class ElevationUpdateListener(private val host: PanelHolder) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        host.view.elevation = 8f * animation.animatedFraction
    }
}
