/*
 * Builds the animator that dismisses the panel. It first starts EXIT on the navigation, head and
 * body fragments of the top stack entry. It then returns an AnimatorSet, not yet started, that
 * slides the panel out and fades the dimmer from 1 to 0.
 */
package com.sellerex.id.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators

internal class PanelExitAnimation internal constructor(val activity: MainActivity) : () -> Any? {
    override fun invoke(): Any? {
        val backStack = activity.backStack
        // With an empty stack all three are skipped; a missing fragment, or one that is not a
        // BaseFragment, is skipped alone.
        backStack.peek()?.let { peek ->
            activity.supportFragmentManager.findFragmentByTag(backStack.navigationTag(peek))?.let {
                (it as? BaseFragment)?.animateOut(BaseFragment.AnimationOut.EXIT, false)
            }
            activity.supportFragmentManager.findFragmentByTag(backStack.headTag(peek))?.let {
                (it as? BaseFragment)?.animateOut(BaseFragment.AnimationOut.EXIT, false)
            }
            activity.supportFragmentManager.findFragmentByTag(peek.bodyFragmentName)?.let {
                (it as? BaseFragment)?.animateOut(BaseFragment.AnimationOut.EXIT, false)
            }
        }
        // Portrait phones slide the panel down by its own height, for example 0 to 800 for an 800
        // px panel. In landscape or on a tablet it slides right by its width instead.
        val exitAnimation = if (activity.resources.isLandscape.not() && activity.resources.isSortOfATablet.not()) {
            ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.panel), "translationY",
                    0f, activity.findViewById<View>(R.id.panel).height.toFloat()).apply {
                interpolator = Interpolators.easeOut
            }
        } else {
            ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.panel), "translationX",
                    0f, activity.findViewById<View>(R.id.panel).width.toFloat()).apply {
                interpolator = Interpolators.easeOut
            }
        }
        val dimmerExitAnimation = ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.dimmer),
                "alpha", 1f, 0f)
        return AnimatorSet().apply {
            // The set's duration applies to both children: 300 ms on a portrait phone, 500 ms
            // otherwise.
            duration = if (activity.resources.isLandscape.not() && activity.resources.isSortOfATablet.not())
                300L else 500L
            playTogether(exitAnimation, dimmerExitAnimation)
            addListener(PanelAnimatorListener(this@PanelExitAnimation, exitAnimation, dimmerExitAnimation))
        }
    }
}
