package com.sellerex.id.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Applies a typeface, faking bold and italic styles the typeface itself does not provide. */
class CustomTypefaceSpan(
    /** A typeface instance to be applied on the span. */
    private val typeface: Typeface
) : MetricAffectingSpan() {
    override fun updateDrawState(drawState: TextPaint) {
        applyStyle(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyStyle(paint)
    }

    private fun applyStyle(paint: Paint) {
        val style: Int = paint.typeface.run {
            val oldStyle = this?.style ?: 0
            // These are the style bits the paint's current typeface has but the new one lacks, and
            // they get faked. An old BOLD_ITALIC with a new ITALIC leaves BOLD.
            oldStyle and typeface.style.inv()
        }
        if (style and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (style and Typeface.ITALIC != 0) {
            // This slants glyphs to the right. Neither flag is ever cleared here.
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }
}
