/*
 * Shared animation timing curves built once: each cubic Bezier runs from (0,0) to (1,1) through
 * the control points (x1, y1, x2, y2), and linear is plain linear timing.
 */
package com.sellerex.id.animation

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat

internal object Interpolators {
    val easeInOut: Interpolator = PathInterpolatorCompat.create(.42f, 0f, .58f, 1f)
    val easeInOutSharp: Interpolator = PathInterpolatorCompat.create(.7f, 0f, .3f, 1f)

    val easeOut: Interpolator = PathInterpolatorCompat.create(0f, 0f, .2f, 1f)
    val easeOutSlow: Interpolator = PathInterpolatorCompat.create(.6f, .62f, 0f, 1f)

    val descendAndAscend: Interpolator = PathInterpolatorCompat.create(0f, 1f, 0f, 1f)

    /**
     * A control y above 1 lifts the value past 1 before it settles; at t = 0.5 this curve reaches
     * about 1.81 and mildOvershoot reaches about 1.14.
     */
    val overshoot: Interpolator = PathInterpolatorCompat.create(.6f, 3.5f, .55f, 1f)
    val mildOvershoot: Interpolator = PathInterpolatorCompat.create(.6f, 1.7f, .55f, 1f)

    val linear = LinearInterpolator()
}
