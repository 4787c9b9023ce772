/*
 * Maps animation end to true and cancel to a CancellationException on holder.result. The deferred
 * is read at callback time, so nothing happens while it is null.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import java.util.concurrent.CancellationException

internal class AnimationResultListener(private val holder: FadeInAction) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        try {
            holder.result?.complete(true)
        } catch (ignored: IllegalStateException) {
            // already completed
        }

    }

    override fun onAnimationCancel(animation: Animator) {
        holder.result?.completeExceptionally(CancellationException())
    }
}
