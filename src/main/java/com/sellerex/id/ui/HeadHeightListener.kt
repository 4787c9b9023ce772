/*
 * Grows the head from the panel's current height up to the activity's headHeight while
 * PanelOpenAction opens a persistent bottom panel. It sets the body's bottom margin to whatever
 * the head has not yet taken, so head height plus margin always equals headHeight.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.marginLayoutParams
import kotlin.math.roundToInt

internal class HeadHeightListener(private val animator: ValueAnimator, private val owner: PanelOpenAction) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val maxHeight = owner.activity.headHeight
        if (maxHeight != null) {
            val panelHeight = owner.activity.findViewById<FrameLayout>(R.id.panel).height
            // Reads animatedValue, which runs from 0 to 1: panel 300 and max 800 at value 0.5 give
            // 550.
            val headHeight = (panelHeight + (maxHeight - panelHeight) * (animator.animatedValue as Float)).roundToInt()
            owner.activity.findViewById<FrameLayout>(R.id.head).layoutParams.height = headHeight
            owner.activity.findViewById<FrameLayout>(R.id.head).requestLayout()
            owner.activity.findViewById<FrameLayout>(R.id.body).marginLayoutParams?.bottomMargin = maxHeight - headHeight
            owner.activity.findViewById<FrameLayout>(R.id.body).requestLayout()
        }
    }

}
