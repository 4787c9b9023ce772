/*
 * Renders a soft shadow as a radial gradient that stays solid out to the corner's miter and then
 * fades to transparent. The bitmap is cached per color, radius, corner radius and shape, and
 * returned as a nine-patch. TOP and BOTTOM each hold one half of the gradient circle, MIDDLE holds
 * a 2 px slice through its centre, and FULL holds the whole circle. Rendering uses the same
 * double-checked locking on the object as ShadowDrawableCache.
 */
package com.sellerex.id.shadow

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import kotlin.math.roundToInt
import java.util.concurrent.ConcurrentHashMap

object ShapeShadowCache {

    private val cache = ConcurrentHashMap<ShadowDetails, Bitmap>()

    fun createShapeShadow(resources: Resources, color: Int, radius: Float, cornerRadius: Float,
                          shape: ShadowShape): Drawable? {
        // Half the radius counts as blur, and the solid part is whatever the corner radius exceeds
        // that by, never below zero. For example, radius 20 and cornerRadius 16 give blur 10,
        // miter 6, size 26 and width 52.
        val blur = radius / 2
        val miter = max(0f, cornerRadius - blur)
        val size = radius + miter
        val width = size.roundToInt() * 2
        val height = when (shape) {
            // One half of the circle plus a row for the centre line, so a width of 52 gives a
            // height of 27.
            ShadowShape.TOP -> width / 2 + 1
            ShadowShape.MIDDLE -> 2
            ShadowShape.BOTTOM -> width / 2 + 1
            ShadowShape.FULL -> width
        }

        val details = ShadowDetails(color, radius, cornerRadius, shape)
        if (!cache.containsKey(details)) {
            synchronized(this) {
                if (!cache.containsKey(details)) {
                    cache[details] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                        val cx = (width / 2f)
                        // Putting the centre on the last row for TOP and on row 1 for BOTTOM
                        // leaves the matching half of the circle in each bitmap.
                        val cy = when (shape) {
                            ShadowShape.TOP -> height - 1f
                            ShadowShape.MIDDLE -> height / 2f
                            ShadowShape.BOTTOM -> 1f
                            ShadowShape.FULL -> height / 2f
                        }

                        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
                            style = Paint.Style.FILL
                            // The gradient radius is half the width, and the color stays solid up
                            // to miter/size of it; with miter 6 and size 26 the solid core ends
                            // near 0.23.
                            shader = RadialGradient(cx, cy, cx,
                                    intArrayOf(color, color, ColorUtils.setAlphaComponent(color, 0)),
                                    floatArrayOf(0f, miter / size, 1f), Shader.TileMode.CLAMP)
                        }

                        Canvas(it).apply {
                            // drawPaint fills every pixel, and CLAMP holds the transparent end
                            // color past the circle, so the corners stay clear.
                            drawPaint(paint)
                        }
                    }
                }
            }
        }

        return cache[details]?.let {
            // Stretchable region of the nine-patch, depending on which part of the shape is drawn
            val stretchLeft = it.width / 2 - 1
            val stretchTop = when (shape) {
                // With a 52 px width, stretchLeft is 25 and the second span is 27. For TOP this
                // gives stretchTop 25 and stretchBottom 27, while BOTTOM gives 0 and 2.
                ShadowShape.TOP -> it.height - 2
                ShadowShape.MIDDLE -> it.height / 2 - 1
                ShadowShape.BOTTOM -> 0
                ShadowShape.FULL -> it.height / 2 - 1
            }
            // MIDDLE's 2 px height gives 0 to 2, so the whole slice stretches; FULL with 52 px
            // gives 25 to 27.
            val stretchBottom = when (shape) {
                ShadowShape.TOP -> it.height
                ShadowShape.MIDDLE -> it.height - stretchTop
                ShadowShape.BOTTOM -> 2
                ShadowShape.FULL -> it.height - stretchTop
            }

            NinePatchFactory.createNinePatch(resources, it, stretchLeft, stretchTop,
                    it.width - stretchLeft, stretchBottom, null)
        }
    }

    /**
     * Every parameter that affects the rendered bitmap is part of the key, so equal calls share
     * one cached bitmap.
     */
    private data class ShadowDetails(
        val color: Int,
        val radius: Float,
        val cornerRadius: Float,
        val shape: ShadowShape
    )

    /**
     * Picks which part of the gradient circle a bitmap holds, which sets both its height and the
     * gradient's centre row.
     */
    enum class ShadowShape {
        TOP, MIDDLE, BOTTOM, FULL
    }
}
