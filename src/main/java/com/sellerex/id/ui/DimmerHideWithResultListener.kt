/*
 * When the animation ends, hides the main activity's body dimmer and clears the view's elevation.
 * It reports the outcome through a CompletableDeferred: true on a normal end, or a
 * CancellationException on cancel.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.View
import com.sellerex.id.R
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

class DimmerHideWithResultListener(private val view: View, private val fragment: BaseFragment, private val continuation: CompletableDeferred<Boolean>) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        fragment.toMainActivity()?.findViewById<View>(R.id.body_dimmer)?.visibility = View.INVISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.elevation = 0f
        }

        // After a cancel, Android still calls onAnimationEnd, so the dimmer is hidden anyway. The
        // deferred has already failed at that point, so complete returns false and leaves the
        // cancellation in place.
        try {
            continuation.complete(true)
        } catch (_: IllegalStateException) {}
    }

    override fun onAnimationCancel(animation: Animator?) {
        continuation.completeExceptionally(CancellationException())
    }
}
