/*
 * Turns an Animator's end and cancel callbacks into the result of a CompletableDeferred<Boolean>.
 * An ended animation completes it with true, and a cancelled one completes it with a
 * CancellationException. Of the constructor values, only the deferred is read.
 */
package com.sellerex.id.ui

import android.animation.Animator
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

internal class AnimationCompletionListener(private val startValue: Float,
                                          endValue: Float,
                                          private val target: AnimatedFragment,
                                          private val visible: Boolean,
                                          private val continuation: CompletableDeferred<Boolean>) : Animator.AnimatorListener {

    // The animation always runs towards zero, whatever end value is passed in.
    private val endValue: Float = 0f

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        try {
            continuation.complete(true)
        } catch (ignored: IllegalStateException) {
            // already completed
        }

    }

    /**
     * Android's Animator.cancel() calls onAnimationCancel and then onAnimationEnd, so the
     * exception set here wins and the later complete(true) has no effect.
     */
    override fun onAnimationCancel(animation: Animator) {
        continuation.completeExceptionally(CancellationException())
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
