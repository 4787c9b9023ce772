/*
 * When the upward fling's slide-out animation ends, this calls the owning swipe listener's
 * onDismiss callback.
 */
package com.sellerex.id.ui.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class FlingDismissAnimationListener internal constructor(private val owner: SwipeToDismissListener) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        owner.onDismiss()
    }
}
