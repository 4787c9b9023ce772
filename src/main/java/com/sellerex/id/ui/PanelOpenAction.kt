/*
 * Opens the panel with one of two animations chosen by screen shape. In landscape or on
 * tablet-like screens it slides in from the side; otherwise it rises from the bottom. Each branch
 * places the panel at its resting margin and fades the dimmer from 0 to 1. Alongside that fade it
 * runs a slide animator whose value goes from 1 to 0, and per-frame work goes to listener classes
 * that reach the activity through this object. The head either follows panel size changes via
 * updateHeadSize or, for a persistent bottom entry, animates its own height.
 */
package com.sellerex.id.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.view.RootFrameLayout
import kotlin.jvm.internal.Ref

/**
 * Being a () -> Unit, an instance runs when called; activity is a public val because every
 * listener reads views and sizes through owner.activity.
 */
internal class PanelOpenAction(val activity: MainActivity) : () -> Unit {

    override fun invoke() {
        // The dimmer is made visible while fully transparent, so the alpha animator below fades it
        // in from nothing.
        activity.findViewById<View>(R.id.dimmer).apply {
            alpha = 0f
            visibility = View.VISIBLE
        }
        activity.resources.let { resources ->
            if (UiUtils.isLandscape(resources) || UiUtils.isSortOfATablet(resources)) {
                // Side panel: slides in horizontally
                (activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams)?.leftMargin = activity.panelLeftOffset
                val backStack = activity.backStack
                val entry = backStack.peek()
                // A full-screen top entry on a tablet-like screen gets a panel as wide as the root
                // layout instead of its normal width.
                if (UiUtils.isSortOfATablet(resources) && entry != null && entry.isFullScreen) {
                    activity.findViewById<FrameLayout>(R.id.panel).layoutParams.width = activity.findViewById<RootFrameLayout>(R.id.root_layout).width
                }
                activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
                val dimmerAnimator = ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.dimmer), "alpha", 0f, 1f).apply {
                    duration = 500L
                }
                // Value 1 means offset by one full panel width and 0 means in place;
                // PanelSlideXListener multiplies the panel width by it.
                val slideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                    duration = 500L
                    interpolator = Interpolators.easeInOut
                    addUpdateListener(PanelSlideXListener(this@PanelOpenAction))
                }
                if (UiUtils.isMobileLandscape(resources)) {
                    activity.updateHeadSize()
                    // Seeds the previous-width holder with the current width, so
                    // PanelWidthListener reacts only to later changes.
                    val width = Ref.IntRef().apply { element = activity.findViewById<FrameLayout>(R.id.panel).width }
                    slideAnimator.addUpdateListener(PanelWidthListener(this, width))
                } else {
                    activity.updateHeadSize()
                }
                AnimatorSet().apply {
                    playTogether(slideAnimator, dimmerAnimator)
                }.start()
            } else {
                // Bottom panel: slides in vertically
                activity.statusBarController.cornerRadius = activity.cornerRadius
                (activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams)?.topMargin = activity.panelTopOffset
                activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
                val dimmerAnimator = ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.dimmer), "alpha", 0f, 1f).apply {
                    duration = 300L
                }
                val slideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                    duration = 500L
                    interpolator = Interpolators.easeInOutSharp
                    addUpdateListener(PanelSlideYListener(this@PanelOpenAction))
                }
                var headAnimator: ValueAnimator? = null
                val backStack = activity.backStack
                // For a persistent entry the head starts at the panel's height, and
                // HeadHeightListener grows it after a 150 ms delay.
                if (backStack.peek()?.isPersistent == true) {
                    activity.findViewById<FrameLayout>(R.id.head).layoutParams.height = activity.findViewById<FrameLayout>(R.id.panel).height
                    activity.findViewById<FrameLayout>(R.id.head).requestLayout()
                    headAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                        startDelay = 150L
                        duration = 500L
                        interpolator = Interpolators.easeInOutSharp
                        addUpdateListener(HeadHeightListener(this, this@PanelOpenAction))
                    }
                } else {
                    activity.updateHeadSize()
                    val height = Ref.IntRef().apply { element = activity.findViewById<FrameLayout>(R.id.panel).height }
                    slideAnimator.addUpdateListener(PanelHeightListener(this, height))
                }
                AnimatorSet().apply {
                    // listOfNotNull drops headAnimator when the top entry is not persistent.
                    playTogether(listOfNotNull(slideAnimator, dimmerAnimator, headAnimator))
                }.start()
            }
        }
    }

}
