/*
 * Sets the panel's width each frame by interpolating between the start and end widths supplied by
 * PanelSwapAction, then requests layout.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt

internal class PanelWidthAnimListener(private val animator: ValueAnimator, private val owner: PanelSwapAction, private val startWidth: Int, private val endWidth: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.activity.findViewById<FrameLayout>(R.id.panel).layoutParams.apply {
            // Example: 400 to 1000 at fraction 0.5 gives 700; equal widths leave the width
            // unchanged.
            width = (startWidth + (endWidth - startWidth) * animator.animatedFraction).roundToInt()
        }
        owner.activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
    }

}
