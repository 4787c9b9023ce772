/*
 * Runs after the fragment view's layout and fades the fragment's views from its current alpha up
 * to 1, over 175 ms after a 175 ms delay. When the fragment is no longer added, no animator starts
 * and the result is left untouched. The animator is stored in fadeAnimator so a later entry or
 * exit can cancel it.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.view.View
import com.sellerex.id.animation.Interpolators
import kotlinx.coroutines.CompletableDeferred

internal class FadeInAction(val view: View,
                   val fragment: AnimatedFragment,
                   val bringToFront: Boolean,
                   val result: CompletableDeferred<Boolean>?) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            if (isAdded) {
                if (bringToFront) {
                    this@FadeInAction.view.bringToFront()
                }
                // alpha here is the fragment's own alpha, read inside with(fragment).
                fadeAnimator = ValueAnimator.ofFloat(alpha, 1f).apply {
                    startDelay = 175L
                    duration = 175L
                    interpolator = Interpolators.linear
                    addUpdateListener(FloatUpdateListener(this, this@FadeInAction))
                    addListener(AnimationResultListener(this@FadeInAction))
                    start()
                }
            }
        }
    }
}
