/*
 * Interpolates the head view's height from a captured starting height toward the activity's
 * headHeight on each frame of a PanelSwapAction animator, then requests layout.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt

internal class HeadHeightAnimListener(private val animator: ValueAnimator, private val headHeight: Int, private val owner: PanelSwapAction) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val maxHeight = owner.activity.headHeight
        if (maxHeight != null) {
            owner.activity.findViewById<FrameLayout>(R.id.head).layoutParams.apply {
                // Linear blend: start 200 and target 400 at fraction 0.25 give 250; nothing
                // changes while headHeight is null.
                height = (headHeight + (maxHeight - headHeight) * animator.animatedFraction).roundToInt()
            }
            owner.activity.findViewById<FrameLayout>(R.id.head).requestLayout()
        }
    }

}
