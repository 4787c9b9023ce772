/*
 * Each frame shifts the panel horizontally by its width times the animated value, so 1 is one full
 * width away and 0 is at rest, then reapplies the root's inset propagation.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.view.RootFrameLayout

internal class PanelSlideXListener(private val owner: PanelOpenAction) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val width = owner.activity.findViewById<FrameLayout>(R.id.panel).width
        // At width 0 the offset would be zero, so the panel stays hidden until it has been
        // measured.
        if (width > 0) {
            owner.activity.findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
        }
        owner.activity.findViewById<FrameLayout>(R.id.panel).translationX = width * (animation.animatedValue as Float)
        owner.activity.findViewById<RootFrameLayout>(R.id.root_layout).propagateSystemWindowInsets.run()
    }

}
