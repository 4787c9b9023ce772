/*
 * Button that shrinks its text in 1 dp steps, down to 10 dp, while it wraps to more than one line
 * and LayoutUtils.needsSmallerText returns true for its layout. Under an AT_MOST width, it then
 * narrows itself to its widest line. originalTextSize keeps the first size seen, and each setText
 * restores it so new text starts from the full size.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatButton
import com.sellerex.id.util.DensityHolder
import kotlin.math.ceil

class WidthAdjustingMultilineButton : AppCompatButton {
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, R.attr.buttonStyle)

    constructor(context : Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * This initializer runs after the super constructor, so any size recorded during construction
     * is reset to null.
     */
    private var originalTextSize: Float? = null

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // Restored after super.setText, and in px because textSize was stored in px.
        originalTextSize?.also { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        // Only the first call is recorded. The shrinking loop's own calls therefore leave the
        // original untouched.
        if (originalTextSize == null) {
            originalTextSize = textSize
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        if (modeWidth != MeasureSpec.UNSPECIFIED) {
            if (lineCount > 1) {
                var currentSize = textSize
                // A size that came only from the layout is recorded before the first shrink.
                if (originalTextSize == null) {
                    originalTextSize = currentSize
                }

                // minimum text size
                val minSize = 10 * DensityHolder.dpPx
                val step = 1 * DensityHolder.dpPx

                // Example: 16 dp text that keeps needing to shrink takes six steps, 15 down to 10
                // dp, and then stops at the floor.
                while (currentSize > minSize) {
                    // The loop stops once the text fits on one line, once needsSmallerText returns
                    // false, or when there is no layout.
                    if (lineCount <= 1 || layout?.let { LayoutUtils.needsSmallerText(it) } != true) {
                        break
                    }
                    currentSize -= step
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize)
                    // Measuring again updates lineCount and layout for the next check.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
            }
        }

        // Measuring again with the widest line as the limit removes the slack that wrapping
        // leaves. For example, 8 px padding on each side and a widest line of 120.3 gives AT_MOST
        // 137.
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
