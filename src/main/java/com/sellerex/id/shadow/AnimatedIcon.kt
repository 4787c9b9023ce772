/*
 * Holds an icon bitmap and its shadow bitmap, plus a horizontal move whose current icon and shadow
 * positions follow from animationPosition.
 */
package com.sellerex.id.shadow

import android.graphics.Bitmap

internal data class AnimatedIcon(
    val image: Bitmap,
    val large: Boolean,
    val shadowImage: Bitmap,
    private val shadowOffset: Float,
    val scale: Float,
    private val startX: Float,
    private val endX: Float,
    val y: Float,
    val duration: Long,
    var animationPosition: Float
) {
    /**
     * With startX 10, endX 50 and position 0.5 this gives 30.
     */
    val currentX get() = startX + (endX - startX) * animationPosition
    val shadowX get() = currentX - shadowOffset
    val shadowY get() = y + shadowOffset
}
