/*
 * Calls updateHeadSize on a slide frame only when the panel's laid-out height differs from the
 * previous frame's.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.jvm.internal.Ref

internal class PanelHeightListener(private val owner: PanelOpenAction, private val height: Ref.IntRef) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val newHeight = owner.activity.findViewById<FrameLayout>(R.id.panel).height
        // The first frame compares against the height captured when PanelOpenAction created the
        // listener.
        if (height.element != newHeight) {
            owner.activity.updateHeadSize()
        }
        height.element = newHeight
    }

}
