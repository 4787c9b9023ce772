/*
 * Draws a shadow along the inside edge of a rounded rectangle into a small bitmap, caches it per
 * parameter set, and wraps it as a nine-patch drawable. The bitmap is filled with the shadow
 * color. Everything outside the rounded shape is cleared. The blurred, offset shadow of that
 * outside ring then lands only on the pixels that are still colored. Double-checked locking on the
 * object means each parameter set is rendered once even when callers race.
 */
package com.sellerex.id.shadow

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.max
import kotlin.math.roundToInt
import java.util.concurrent.ConcurrentHashMap

object ShadowDrawableCache {

    private val cache = ConcurrentHashMap<ShadowDetails, Bitmap>()

    fun createShadow(resources: Resources, shadowColor: Int, dx: Float, dy: Float, radius: Float, alpha: Float, cornerRadius: Float): Drawable? {
        // Each fixed border has to cover both the corner curve and the shadow offset; for example,
        // cornerRadius 8 and dx 3 give an inset of 8.
        val xShadowInsetMax = max(cornerRadius, dx)
        val yShadowInsetMax = max(cornerRadius, dy)

        // Two insets plus a 2 px band that stretches; insets of 8 give an 18 by 18 bitmap.
        val width = xShadowInsetMax * 2 + 2
        val height = yShadowInsetMax * 2 + 2

        // Data class equality lets identical parameter sets share one bitmap, and nothing here
        // ever removes entries.
        val details = ShadowDetails(shadowColor, dx, dy, radius, alpha, cornerRadius)
        if (!cache.containsKey(details)) {
            synchronized(this) {
                // The second check inside the lock stops two threads that both missed from
                // rendering the same bitmap twice.
                if (!cache.containsKey(details)) {
                    cache[details] = Bitmap.createBitmap(width.roundToInt(), height.roundToInt(), Bitmap.Config.ARGB_8888).also {
                        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            color = shadowColor
                        }

                        val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        }

                        val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            color = 0xFF_000000.toInt()
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                            // The alpha argument is a 0 to 1 fraction scaled to 0 to 255; for
                            // example, 0.5 rounds to 128.
                            this.alpha = (alpha * 255).roundToInt()
                            setShadowLayer(radius, dx, dy, 0xFF_000000.toInt())
                        }

                        val shadowPath = Path().apply {
                            // With even-odd fill, the outer rectangle minus the rounded rectangle
                            // leaves only the ring outside the rounded shape.
                            fillType = Path.FillType.EVEN_ODD

                            val w = it.width.toFloat()
                            val h = it.height.toFloat()

                            val rect = RectF(0f, 0f, w, h)
                            val rectF = RectF(rect)
                            // Growing the outer rectangle 10 px past each bitmap edge makes the
                            // ring reach beyond the canvas, so it covers the whole outside area.
                            rectF.inset(-10f, -10f)

                            addRect(rectF, Path.Direction.CW)
                            addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
                        }

                        Canvas(it).apply {
                            // Order matters: fill, clear the ring to transparent, then let
                            // SRC_ATOP keep the ring's blurred, offset shadow only where color
                            // remains.
                            drawPaint(backgroundPaint)
                            drawPath(shadowPath, clear)
                            drawPath(shadowPath, shadow)
                        }
                    }
                }
            }
        }

        return cache[details]?.let {
            // The four bounds are the inset on each side and the size minus the inset; in the 18
            // px example they are 8, 8, 10, 10.
            NinePatchFactory.createNinePatch(resources, it, xShadowInsetMax.roundToInt(), yShadowInsetMax.roundToInt(),
                    width.roundToInt() - xShadowInsetMax.roundToInt(), height.roundToInt() - yShadowInsetMax.roundToInt(), null)
        }
    }

    private data class ShadowDetails(
        val color: Int,
        val dx: Float,
        val dy: Float,
        val radius: Float,
        val alpha: Float,
        val cornerRadius: Float
    )
}
