/*
 * Puts a blurred shape shadow behind a view by wrapping its current background in a ShadowDrawable
 * whose shadow reaches past the view's edges.
 */
package com.sellerex.id.shadow

import android.view.View
import androidx.core.view.ViewCompat
import com.sellerex.id.shadow.ShapeShadowCache.ShadowShape
import kotlin.math.roundToInt

fun View.addDropShadow(
    color: Int = 0x14000000,
    blur: Float = ShadowDrawable.defaultBlur(),
    offset: Float = ShadowDrawable.defaultOffset(),
    spread: Float = ShadowDrawable.defaultSpread(),
    shape: ShadowShape = ShadowShape.FULL
) {
    val scaledBlur = blur * 1.4f

    // Leaves the view unchanged if the cache returns no shadow.
    val shadowDrawable = ShapeShadowCache.createShapeShadow(resources, color, scaledBlur, spread, shape) ?: return

    // Keeps repeated calls from stacking a second shadow.
    val shadowEnabled = background !is ShadowDrawable
    if (shadowEnabled) {
        val xOffset = (scaledBlur / 2f).roundToInt()
        // Blur 8 becomes 11.2, so the sides get 6. With offset 3 the top gets 5.6−3 rounded to 3
        // and the bottom gets 8.6 rounded to 9.
        val topYOffset = when (shape) {
            ShadowShape.FULL, ShadowShape.TOP -> (scaledBlur / 2f - offset).roundToInt()
            else -> 0
        }
        val bottomYOffset = when (shape) {
            ShadowShape.FULL, ShadowShape.BOTTOM -> (scaledBlur / 2f + offset).roundToInt()
            else -> 0
        }
        val wrapper = ShadowDrawable(this.background, shadowDrawable, xOffset, xOffset, topYOffset, bottomYOffset)
        ViewCompat.setBackground(this, wrapper)
    }
}
