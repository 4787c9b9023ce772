/*
 * Vertically centres an ImageSpan drawable on its line: getSize stretches the line metrics to fit
 * the drawable, and draw offsets the drawable into the middle of the line.
 */
package com.sellerex.id.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * This class should act the same way as ImageSpan, but center the drawable vertically instead of
 * align it at the baseline.
 */
class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val rect = drawable.bounds
        // Top and bottom are centred on (ascent + descent) / 2; e.g. ascent -20, descent 5 and a
        // 30 px drawable give centerY -7, top -22 and bottom 8, while ascent and descent stay -20
        // and 5.
        if (fontMetricsInt != null) {
            val fmPaint = paint.fontMetricsInt
            val drawableHeight = drawable.bounds.height()
            val fontHeight = fmPaint.descent + fmPaint.ascent
            val centerY = fontHeight / 2
            val halfDrawableHeight = drawableHeight / 2
            fontMetricsInt.top = centerY - halfDrawableHeight
            fontMetricsInt.bottom = centerY + halfDrawableHeight
            fontMetricsInt.ascent = Math.max(fmPaint.ascent, fontMetricsInt.top)
            fontMetricsInt.descent = Math.min(fmPaint.descent, fontMetricsInt.bottom)
        }
        return rect.right
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        canvas.save()
        val adjustedBottom = bottom - drawable.bounds.bottom
        val lineHeight = bottom - top
        val drawableHeight = drawable.bounds.height()
        // With top 0, bottom 40 and bounds 0..30, adjustedBottom is 10 and adjustedTop is 5, so
        // the drawable spans 5..35.
        val adjustedTop = adjustedBottom - (lineHeight - drawableHeight) / 2
        canvas.translate(x, adjustedTop.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
