/*
 * Listener on the panel exit animation that finishes the owner's activity when the animation ends.
 * Android calls onAnimationEnd after onAnimationCancel as well.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

/**
 * Closes the activity once the panel and the dimmer have left the screen (after a cancel too).
 */
internal class PanelAnimatorListener(private val owner: PanelExitAnimation,
                                     panelAnimator: ObjectAnimator,
                                     dimmerAnimator: ObjectAnimator) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        owner.activity.finish()
    }
}
