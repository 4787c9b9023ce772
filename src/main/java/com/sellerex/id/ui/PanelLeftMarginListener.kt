/*
 * Moves the panel's left margin from a captured starting value to the activity's panelLeftOffset
 * across a PanelSwapAction animator, requesting layout each frame.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.marginLayoutParams
import kotlin.math.roundToInt

internal class PanelLeftMarginListener(private val animator: ValueAnimator, private val leftMargin: Int, private val owner: PanelSwapAction) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.apply {
            // The qualified this selects the captured start, not the layout param being written;
            // 40 toward 0 at fraction 0.5 gives 20.
            this.leftMargin = (this@PanelLeftMarginListener.leftMargin + (owner.activity.panelLeftOffset - this@PanelLeftMarginListener.leftMargin) * animator.animatedFraction).roundToInt()
        }
        owner.activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
    }

}
