/*
 * On each frame, fades the target's alpha from startValue towards zero using the animator's
 * fraction, and applies it with the visible flag.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import kotlinx.coroutines.CompletableDeferred

internal class FractionUpdateListener(private val animator: ValueAnimator,
                                     private val startValue: Float,
                                     endValue: Float,
                                     private val target: AnimatedFragment,
                                     private val visible: Boolean,
                                     private val continuation: CompletableDeferred<Boolean>) : ValueAnimator.AnimatorUpdateListener {

    // The animation always runs towards zero, whatever end value is passed in.
    private val endValue: Float = 0f

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Doubling the fraction makes the fade reach zero at the halfway point. With startValue 1
        // and a fraction of 0.25, time is 0.5 and alpha is 0.5. At a fraction of 0.75, alpha is
        // -0.5.
        var time = animator.animatedFraction * 2f
        val alpha = startValue + (endValue - startValue) * time
        val clippedAlpha: Float
        // This clamp keeps alpha in [0, 1]. The -0.5 from the second half becomes 0, and a
        // startValue above 1 is capped at 1.
        if (alpha < 0) {
            clippedAlpha = 0f
        } else if (alpha > 1) {
            clippedAlpha = 1f
        } else {
            clippedAlpha = alpha
        }

        target.applyAlpha(clippedAlpha, visible)
    }
}
