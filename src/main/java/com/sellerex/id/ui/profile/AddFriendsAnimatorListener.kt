/*
 * Finishes the show or hide animation that ProfileTabChangeListener runs on its view.
 */
package com.sellerex.id.ui.profile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class AddFriendsAnimatorListener(
    val owner: ProfileTabChangeListener,
    val targetVisibility: Int
) : AnimatorListenerAdapter()
{
    private var cancelled = false
    
    override fun onAnimationCancel(animator: Animator) {
        // Animator calls end after cancel, so this flag keeps an interrupted hide from setting the
        // view GONE.
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        owner.view.isEnabled = true
        if (!cancelled && targetVisibility != View.VISIBLE) {
            owner.view.visibility = View.GONE
        }
    }
}
