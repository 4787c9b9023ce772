/*
 * On each frame, applies the animator's current Float value as alpha to the holder's fragment,
 * along with holder.bringToFront.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator

internal class FloatUpdateListener(private val animator: ValueAnimator, private val holder: FadeInAction) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        holder.fragment.applyAlpha(animator.animatedValue as Float, holder.bringToFront)
    }
}
