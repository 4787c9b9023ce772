/*
 * Keeps an AnimatorSet looping by starting it again each time an animation this listener watches
 * ends. The loop stops once any cancel is seen or once ProgressBar.isAttached returns false for
 * the bar. The cancelled flag is never reset, so a cancelled listener cannot resume the loop.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorSet

class RepeatingAnimatorListener(
    private val animatorSet: AnimatorSet,
    private val progressBar: ProgressBar,
    private val animatorSets: List<AnimatorSet?>
) : Animator.AnimatorListener {
    private var cancelled: Boolean = false

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        if (ProgressBar.isAttached(progressBar) && !cancelled) {
            animatorSet.start()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        // Android animators call onAnimationCancel before onAnimationEnd, so the flag is set in
        // time to block the restart in onAnimationEnd.
        cancelled = true
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
