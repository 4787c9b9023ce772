/*
 * Animates the action's view from its current scale back to 1 on both axes, using two independent
 * spring animations with medium bouncy damping and stiffness 500. playSpringEntry sets both scales
 * to 0 before this runs, so the view grows in with a slight overshoot.
 */
package com.sellerex.id.util

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

internal class SpringEntryRunnable(private val action: SpringEntryAction): Runnable {
    override fun run() {
        SpringAnimation(
            action.view,
            DynamicAnimation.SCALE_X,
            1f).apply {
                spring.apply {
                    dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                    stiffness = 500f
                }
                start()
            }
        SpringAnimation(
            action.view,
            DynamicAnimation.SCALE_Y,
            1f
        ).apply {
            spring.apply {
                dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                stiffness = 500f
            }
            start()
        }
    }
}
