/*
 * Text view that shrinks its text, down to 10 dp, until its line count is within maxLines and
 * LayoutUtils.needsSmallerText returns false for its layout. Under an AT_MOST width, it then
 * narrows itself to its widest line. The original size is captured on setText, and every setText
 * restores it before the new text is laid out. A measure with an UNSPECIFIED width or a single
 * line also restores that size and measures again.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.sellerex.id.util.DensityHolder
import kotlin.math.ceil

class WidthAdjustingMultilineTextView : AppCompatTextView {
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, android.R.attr.textViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var originalTextSize: Float? = null

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The initializer runs after the super constructor, so a value captured during
        // construction is reset to null. The first setText afterwards captures the size again.
        if (originalTextSize == null) {
            originalTextSize = textSize
        }

        // Restoring before super.setText makes the new text lay out at the original size instead
        // of a size shrunk for the previous text.
        originalTextSize?.also {
            if (textSize != it) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
            }
        }

        super.setText(text, type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        // Shrinking starts from the current size, which an earlier measure may already have
        // reduced. With dpPx of 3, for example, the floor is 30 px, so 40 px text takes at most 10
        // steps.
        if (modeWidth != MeasureSpec.UNSPECIFIED && lineCount > 1) {
            var currentSize = textSize

            // minimum text size
            val minSize = 10 * DensityHolder.dpPx

            while (currentSize > minSize) {
                // Shrinking goes on while the line count exceeds TextViewCompat.getMaxLines(this) or
                // needsSmallerText is true. With no layout, the size is treated as small enough.
                // Each step is 1 px, not 1 dp.
                if (lineCount <= TextViewCompat.getMaxLines(this) &&
                    layout?.let { !LayoutUtils.needsSmallerText(it) } ?: true
                ) {
                    break
                }
                currentSize -= 1f
                setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            // With no width limit or a single line, a shrunk size goes back to the original and is
            // measured again so lineCount matches that size.
            originalTextSize?.also {
                if (textSize != it) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
            }
        }

        // Same narrowing as the button: the limit becomes the widest line plus compound padding,
        // rounded up. For example, padding of 4 and 4 with a widest line of 99.1 gives 108.
        if (modeWidth == MeasureSpec.AT_MOST && lineCount > 1) {
            layout?.also {
                val neededWidth = compoundPaddingLeft +
                        ceil(LayoutUtils.maxLineWidth(it)).toInt() +
                        compoundPaddingRight
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(neededWidth, MeasureSpec.AT_MOST),
                    heightMeasureSpec
                )
            }

        }
    }
}
