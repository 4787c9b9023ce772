/*
 * Each fade animation needs its own instance of this listener, because cancelled is never reset.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R

/**
 * Hides the FastScroll bubble once it has faded out. A cancelled fade leaves it shown.
 */
internal class FadeEndListener(private val fastScroll: FastScroll) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        // Android calls onAnimationEnd after a cancel too, so the flag tells the two endings
        // apart.
        if (!cancelled) {
            fastScroll.findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.INVISIBLE
        }
        // fadeAnimator is cleared only if it still points at this animation, so a newer fade that
        // started meanwhile is kept.
        if (fastScroll.fadeAnimator === animation) {
            fastScroll.fadeAnimator = null
        }
    }
}
