/*
 * Wraps another drawable. Drawing, bounds, state, alpha, colour filter and opacity all pass
 * through to the inner drawable, while the padding always comes from the four constructor values.
 * As the inner drawable's callback, it forwards invalidation and scheduling to whatever holds this
 * wrapper, so an animated inner drawable still redraws.
 */
package com.sellerex.id.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Draws the wrapped drawable (if any) and reports the given padding as its own, so a view keeps
 * its padding when this becomes its background.
 */
internal class PaddedDrawable(
        val drawable: Drawable?,
        private val left: Int,
        private val top: Int,
        private val right: Int,
        private val bottom: Int
) : Drawable(), Drawable.Callback {

    init {
        // Without this, the inner drawable's invalidateSelf would not reach the host, which only
        // knows the wrapper.
        drawable?.callback = this
    }

    override fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
    }

    override fun onBoundsChange(bounds: Rect) {
        // The inner drawable fills the full bounds. The padding affects only the host's content.
        drawable?.bounds = bounds
    }

    override fun getPadding(padding: Rect): Boolean {
        padding.set(left, top, right, bottom)
        return true
    }

    override fun isStateful(): Boolean = drawable?.isStateful == true

    override fun onStateChange(state: IntArray): Boolean = drawable?.setState(state) == true

    /**
     * -1 means there is no intrinsic size, which is also the case when there is no inner drawable.
     */
    override fun getIntrinsicWidth(): Int = drawable?.intrinsicWidth ?: -1

    override fun getIntrinsicHeight(): Int = drawable?.intrinsicHeight ?: -1

    override fun setAlpha(alpha: Int) {
        drawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable?.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = drawable?.opacity ?: PixelFormat.TRANSPARENT

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}
