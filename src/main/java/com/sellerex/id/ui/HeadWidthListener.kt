/*
 * Widens or narrows the head view from its captured width toward the activity's headWidth over a
 * PanelSwapAction animator, which attaches it in mobile landscape.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt

internal class HeadWidthListener(private val animator: ValueAnimator, private val headWidth: Int, private val owner: PanelSwapAction) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val maxWidth = owner.activity.headWidth
        if (maxWidth != null) {
            owner.activity.findViewById<FrameLayout>(R.id.head).layoutParams.apply {
                // Example: 100 toward 300 at fraction 0.5 gives 200; skipped while headWidth is
                // null.
                width = (headWidth + (maxWidth - headWidth) * animator.animatedFraction).roundToInt()
            }
            owner.activity.findViewById<FrameLayout>(R.id.head).requestLayout()
        }
    }

}
