/*
 * Converts one dp to pixels using the given resources' display metrics and stores the result in
 * DensityHolder.dpPx, so it must run before that value is read.
 */
package com.sellerex.id.util

import android.content.res.Resources
import android.util.TypedValue

internal object DisplayDensity {
    fun updateDensity(resources: Resources) {
        DensityHolder.dpPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        )
    }
}
