/*
 * Connects an animation to a CompletableDeferred. A normal end completes it with true, and a
 * cancel fails it with CancellationException.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

class ResultAnimationListener(private val continuation: CompletableDeferred<Boolean>) : AnimatorListenerAdapter() {
    /**
     * Android also calls this after a cancel. By then the deferred has already failed, so complete
     * returns false and the waiting caller sees the cancellation.
     */
    override fun onAnimationEnd(animation: Animator?) {
        try {
            continuation.complete(true)
        } catch (_: IllegalStateException) {}
    }

    override fun onAnimationCancel(animation: Animator?) {
        continuation.completeExceptionally(CancellationException())
    }
}
