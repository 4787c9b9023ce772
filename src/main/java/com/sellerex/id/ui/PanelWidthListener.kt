/*
 * Width counterpart of PanelHeightListener: on a slide frame it calls updateHeadSize only when the
 * panel's laid-out width differs from the previously recorded one.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.jvm.internal.Ref

internal class PanelWidthListener(private val owner: PanelOpenAction, private val width: Ref.IntRef) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val newWidth = owner.activity.findViewById<FrameLayout>(R.id.panel).width
        if (width.element != newWidth) {
            owner.activity.updateHeadSize()
        }
        width.element = newWidth
    }

}
