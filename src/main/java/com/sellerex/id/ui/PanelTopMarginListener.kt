/*
 * Eases the panel's top margin toward panelTopOffset and the status bar controller's corner radius
 * toward the activity's cornerRadius. Both start from values captured when the PanelSwapAction
 * animator was built.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.marginLayoutParams
import kotlin.math.roundToInt

internal class PanelTopMarginListener(private val animator: ValueAnimator, private val topMargin: Int, private val panelRadius: Float, private val owner: PanelSwapAction) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.apply {
            this.topMargin = (this@PanelTopMarginListener.topMargin + (owner.activity.panelTopOffset - this@PanelTopMarginListener.topMargin) * animator.animatedFraction).roundToInt()
        }
        owner.activity.statusBarController.cornerRadius =
            panelRadius + (owner.activity.cornerRadius - panelRadius) * animator.animatedFraction
        owner.activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
    }

}
