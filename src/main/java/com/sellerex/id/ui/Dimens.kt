/*
 * Pixel sizes for 64 and 150 dp, recomputed from DensityHolder.dpPx on every read.
 */
package com.sellerex.id.ui

import com.sellerex.id.util.DensityHolder

object Dimens {

    val smallSize: Float
        get() = DensityHolder.dpPx * 64

    val largeSize: Float
        get() = DensityHolder.dpPx * 150
}
