/*
 * Draws a white box with a thin gray border. The gray outer shape is painted first, then the white
 * inner shape inset by one dp covers all but its edge. Both paths are rebuilt whenever the bounds
 * or the corner radius change.
 */
package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.util.DensityHolder
import kotlin.math.roundToInt

internal class RoundedBorderDrawable(context: Context) : Drawable() {

    private val innerPath = Path()
    private val outerPath = Path()

    private var cornerRadius = 0f
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white)
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.gray91)
    }

    /**
     * Does nothing for an unchanged radius; otherwise it rebuilds the paths for the current bounds
     * and redraws.
     */
    fun setCornerRadius(radius: Float) {
        if (cornerRadius != radius) {
            cornerRadius = radius
            updatePath(bounds)
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(outerPath, borderPaint)
        canvas.drawPath(innerPath, fillPaint)
    }

    override fun onBoundsChange(bounds: Rect?) {
        updatePath(bounds ?: return)
    }

    private fun updatePath(bounds: Rect) {
        innerPath.reset()
        outerPath.reset()
        val innerRect = RectF(bounds)
        if (cornerRadius > 0) {
            innerRect.inset(1 * DensityHolder.dpPx, 1 * DensityHolder.dpPx)
            // The inner corners shrink by the inset. At 2 px per dp, a 2 px radius gives 0, so the
            // inner shape falls back to square corners.
            val innerRadius = cornerRadius - 1 * DensityHolder.dpPx
            if (innerRadius > 0) {
                innerPath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CW)
            } else {
                innerPath.addRect(innerRect, Path.Direction.CW)
            }
            outerPath.addRoundRect(RectF(bounds), cornerRadius, cornerRadius, Path.Direction.CW)
        } else {
            // Without rounding, only the bottom edge is uncovered, so the border shows as a bottom
            // line. At 3 px per dp, the bottom 6 px stay gray.
            innerRect.bottom -= (2 * DensityHolder.dpPx).roundToInt()
            innerPath.addRect(innerRect, Path.Direction.CW)
            outerPath.addRect(RectF(bounds), Path.Direction.CW)
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
