/*
 * Custom view that draws one drawable, which slides along a single axis as progress goes from 0 to
 * 1 and fades out as progress drops to -0.5. Layout attributes supply the drawable and the
 * orientation. onSizeChanged and updateBounds centre the drawable across the axis, while the
 * progress setter and RTL changes move it only along the axis and reuse the cross-axis bounds
 * already set. Bounds are kept in content coordinates, and onDraw shifts the canvas by the
 * padding. The drawable callback and state overrides let the indicator animate and follow the
 * view's states.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.sellerex.id.R

/**
 * Shows indicator icon/image in different flow phases
 *
 * Can change indicator drawable state (including alpha)
 * and also can position indicator.
 */
class FlowPhaseIndicator private constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0) : View(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    private var indicator: Drawable? = null
    /**
     * Compared against LinearLayout.VERTICAL; any other value, including the default 0, lays the
     * indicator out horizontally.
     */
    private var orientation: Int = 0

    /**
     * Last known layout direction, so onRtlPropertiesChanged relays out only when the direction
     * actually flips.
     */
    private var rtl = false

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.FlowPhaseIndicator, defStyle, defStyleRes).also {
            try {
                setIndicator(it.getDrawable(R.styleable.FlowPhaseIndicator_indicator))
                orientation = it.getInteger(R.styleable.FlowPhaseIndicator_android_orientation, 0)
            } finally {
                it.recycle()
            }
        }

        rtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    /**
     * There is overflow from [0.0; 1.0].
     * * [0.0; 1.0] - indicator is fully visible;
     * * [-0.5; 0.0] - indicator fades out towards -0.5;
     * * any other value - indicator is hidden.
     */
    var progress = 0.0f
        set(value) {
            field = value
            indicator?.apply {
                // Worked values: 0.5 gives 255, -0.25 gives (255 * (1 - 0.5)).toInt() = 127, -0.5
                // gives 0, and 1.2 gives 0. At exactly 0 the first range matches first, so the
                // indicator stays fully opaque.
                alpha = when (field) {
                    in 0.0f..1.0f -> 255
                    in -0.5f..0.0f -> (255 * (1f - (-2f) * field)).toInt()
                    else -> 0
                }
                if (orientation == LinearLayout.VERTICAL) {
                    // Int.MIN_VALUE tells the layout helpers to keep the drawable's current
                    // cross-axis bounds and move it only along the travel axis.
                    layoutVertical(height, this, Int.MIN_VALUE)
                } else {
                    layoutHorizontal(width, this, Int.MIN_VALUE)
                }
                invalidate()
            }
        }

    private fun setIndicator(drawable: Drawable?) {
        // True only when an existing drawable is replaced by a different one. On the first set
        // from init it is false, so bounds are left to onSizeChanged.
        val needsDefaultBounds = indicator != null && indicator != drawable
        if (indicator != null && needsDefaultBounds) {
            indicator!!.callback = null
        }

        if (drawable != null) {
            // With this view as its callback, the drawable's invalidations reach the view, which
            // accepts them through verifyDrawable.
            drawable.callback = this
            if (Build.VERSION.SDK_INT >= 23 && canResolveLayoutDirection()) {
                drawable.layoutDirection = layoutDirection
            }
            if (indicator != null && needsDefaultBounds && (drawable.intrinsicWidth.toLong() != indicator!!.intrinsicWidth.toLong() || drawable.intrinsicHeight.toLong() != indicator!!.intrinsicHeight.toLong())) {
                // A different intrinsic size changes what onMeasure reports, so a new layout pass
                // is requested.
                requestLayout()
            }
        }

        indicator = drawable
        invalidate()

        if (needsDefaultBounds) {
            updateBounds(width, height)
            if (drawable != null && drawable.isStateful) {
                drawable.setState(drawableState)
            }
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return who === indicator || super.verifyDrawable(who)
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        indicator?.apply {
            jumpToCurrentState()
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        indicator?.apply {
            if (isStateful && setState(drawableState)) {
                invalidateDrawable(this)
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        updateBounds(width, height)
    }

    private fun updateBounds(width: Int, height: Int) {
        if (orientation == LinearLayout.VERTICAL) {
            val contentWidth = width - paddingLeft - paddingRight
            // Centres the drawable across the axis: for example, width 100 with 10 px of padding
            // on each side gives content 80, and a 24-px drawable gets offset (80 - 24) / 2 = 28.
            val leftOffset = (contentWidth - (indicator?.intrinsicWidth ?: 0)) / 2

            indicator?.let { layoutVertical(height, it, leftOffset) }
        } else {
            val contentHeight = height - paddingTop - paddingBottom
            val topOffset = (contentHeight - (indicator?.intrinsicHeight ?: 0)) / 2

            indicator?.let { layoutHorizontal(width, it, topOffset) }
        }
    }

    private fun layoutHorizontal(width: Int, indicator: Drawable, yOffset: Int) {
        val contentWidth = width - paddingLeft - paddingRight
        val origIntrinsicWidth = indicator.intrinsicWidth
        val intrinsicHeight = indicator.intrinsicHeight

        // Full travel distance: the drawable's left edge moves from 0 up to the content width
        // minus the drawable width.
        val leftOffset = (contentWidth - origIntrinsicWidth).toFloat()

        val progress = when {
            progress.compareTo(0.0f) < 0 -> 0.0f
            progress.compareTo(1.0f) > 0 -> 1.0f
            else -> progress
        }
        // In RTL the travel runs from right to left. For example, content 200 and drawable 40 give
        // a travel of 160, so progress 0.25 puts the left edge at 40 in LTR and at (160 * 0.75 +
        // 0.5).toInt() = 120 in RTL.
        val dxCalculated = if (ViewCompat.getLayoutDirection(this@FlowPhaseIndicator) == ViewCompat.LAYOUT_DIRECTION_RTL) 1 - progress else progress
        val left = (leftOffset * dxCalculated + 0.5f).toInt()
        val right = left + origIntrinsicWidth

        val top: Int
        val bottom: Int
        if (yOffset == Integer.MIN_VALUE) {
            val bounds = indicator.bounds
            top = bounds.top
            bottom = bounds.bottom
        } else {
            top = yOffset
            bottom = top + intrinsicHeight
        }

        indicator.setBounds(left, top, right, bottom)
    }

    private fun layoutVertical(height: Int, indicator: Drawable, xOffset: Int) {
        val contentHeight = height - paddingTop - paddingBottom
        val intrinsicWidth = indicator.intrinsicWidth
        val intrinsicHeight = indicator.intrinsicHeight

        val topOffset = (contentHeight - intrinsicHeight).toFloat()

        val progress = when {
            progress.compareTo(0.0f) < 0 -> 0.0f
            progress.compareTo(1.0f) > 0 -> 1.0f
            else -> progress
        }
        // Vertical travel ignores layout direction: progress 0 puts the drawable at the top of the
        // content area and 1 puts it at the bottom.
        val top = (topOffset * progress + 0.5f).toInt()
        val bottom = top + intrinsicHeight

        val left: Int
        val right: Int
        if (xOffset == Integer.MIN_VALUE) {
            val bounds = indicator.bounds
            left = bounds.left
            right = bounds.right
        } else {
            left = xOffset
            right = left + intrinsicWidth
        }

        indicator.setBounds(left, top, right, bottom)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        indicator?.let {
            val saveCount = canvas.save()
            // Bounds are relative to the content box, so the padding offset is applied here rather
            // than in the layout helpers.
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())

            it.draw(canvas)

            canvas.restoreToCount(saveCount)
        }
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Horizontally the desired width is padding only, so the travel width has to come from the
        // parent's measure spec. Vertically it also holds the indicator, which is centred across it.
        val indicatorHeightSpec = indicator?.intrinsicHeight ?: 0

        var width = if (orientation == LinearLayout.VERTICAL) indicator?.intrinsicWidth ?: 0 else 0
        var height = indicatorHeightSpec

        width += paddingLeft + paddingRight
        height += paddingTop + paddingBottom

        // resolveSizeAndState returns the desired size for an unspecified spec, caps it at the
        // spec size for at-most, and returns the spec size for exactly.
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0))
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)

        val isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
        if (rtl != isRtl) {
            rtl = isRtl
            indicator?.let {
                // Vertical placement does not depend on direction, yet it is laid out again the
                // same way as horizontal placement.
                if (orientation == LinearLayout.VERTICAL) {
                    layoutVertical(height, it, Int.MIN_VALUE)
                } else {
                    layoutHorizontal(width, it, Int.MIN_VALUE)
                }

                invalidate()
            }
        }
    }
}
