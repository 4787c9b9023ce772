/*
 * Reads head_shadow_width from the activity's resources as whole pixels on each call.
 */
package com.sellerex.id.ui

import com.sellerex.id.R

internal class ShadowWidthProvider(private val activity: MainActivity) : () -> Int {
    override fun invoke(): Int = activity.resources.getDimensionPixelSize(R.dimen.head_shadow_width)
}
