/*
 * When the 150 ms slide-out after a long upward drag ends, this calls the owner's onDismiss
 * callback.
 */
package com.sellerex.id.ui.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class SlideDismissAnimationListener internal constructor(private val owner: SwipeToDismissListener) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        owner.onDismiss()
    }
}
