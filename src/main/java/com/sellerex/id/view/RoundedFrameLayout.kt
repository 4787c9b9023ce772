/*
 * Clips a FrameLayout's children to a rounded rectangle whose radius comes from the cornerRadius
 * style attribute and defaults to 0. onSizeChanged builds the clip path for the current size, and
 * dispatchDraw applies it around the children's drawing. dispatchDraw therefore depends on
 * onSizeChanged having run first. Until then the path is empty.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.ViewUtils

class RoundedFrameLayout : FrameLayout {

    private val cornerRadius: Float
    private val path = Path()
    /**
     * Left and top stay at 0, and only right and bottom follow the size, so the path matches the
     * view's own local coordinates.
     */
    private val bounds = RectF(0f, 0f, 0f, 0f)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    private constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {
        val styleAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout, defStyleAttr, defStyleRes)
        try {
            cornerRadius = styleAttrs.getDimension(R.styleable.RoundedFrameLayout_cornerRadius, 0f)
        } finally {
            // The TypedArray must be recycled even if reading the dimension throws, which is why
            // it sits in finally.
            styleAttrs.recycle()
        }

        setLayerType(ViewUtils.getInnerShadowLayerType(this), null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Saving and restoring by count keeps the clip from affecting anything drawn after the
        // children, such as the foreground.
        val saveCount = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path is rebuilt only when the size really changed. For example, 200x100 with radius
        // 8 gives a 200x100 rectangle with 8 px corners.
        if (w != oldw || h != oldh) {
            path.reset()
            bounds.right = w.toFloat()
            bounds.bottom = h.toFloat()
            path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        }
    }
}
