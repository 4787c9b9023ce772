/*
 * Swaps the typeface both for measuring and for drawing, so line widths match the glyphs that are
 * drawn.
 */
package com.sellerex.id.util

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Draws a run of Arabic text in the system font, which has the Arabic glyphs and joining forms
 * the bundled fonts lack, keeping the bold and italic style of the text around it.
 */
class ArabicSpan : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        applyTypeface(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint)
    }

    private fun applyTypeface(paint: TextPaint) {
        // A paint with no typeface counts as normal style; for example, bold text gets the default
        // typeface in bold.
        paint.typeface = Typeface.create(Typeface.DEFAULT, paint.typeface?.style ?: Typeface.NORMAL)
    }
}
