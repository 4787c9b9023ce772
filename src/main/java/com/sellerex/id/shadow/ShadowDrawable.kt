/*
 * Draws a shadow drawable under a content drawable, with the shadow stretched past the content's
 * bounds by four pixel offsets. Bounds changes go to the content. The shadow's bounds are derived
 * again from the content's bounds on every bounds change and on every draw. Invalidation and
 * scheduling requests from the content are passed on through this drawable's own callback.
 * ShadowState carries the drawables and offsets so that getConstantState and newDrawable can
 * produce copies.
 */
package com.sellerex.id.shadow

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.sellerex.id.util.DensityHolder

/**
 * Wraps a [Drawable] and adds a shadow below it.
 */
class ShadowDrawable : Drawable, Drawable.Callback {
    /**
     * Holds the drawables and offsets that are shared with copies made through the constant state.
     */
    private val state: ShadowState

    /**
     * Pixel amounts by which the shadow extends past the content on each side.
     */
    private var leftOffset = 0
    private var rightOffset = 0
    private var topOffset = 0
    private var bottomOffset = 0

    constructor(
        drawable: Drawable,
        shadowDrawable: Drawable,
        leftOffset: Int,
        rightOffset: Int,
        topOffset: Int,
        bottomOffset: Int
    ) : super() {
        this.leftOffset = leftOffset
        this.rightOffset = rightOffset
        this.topOffset = topOffset
        this.bottomOffset = bottomOffset
        // With no source the state starts empty and is filled here; the offsets go into the Rect's
        // left, top, right and bottom slots, not a real rectangle.
        state = ShadowState(null, this, null)
        state.drawable = drawable
        state.shadowDrawable = shadowDrawable
        state.offsets = Rect(leftOffset, topOffset, rightOffset, bottomOffset)
        // Null bounds only derive the shadow bounds from the content's existing bounds.
        onBoundsChange(null)
        drawable.callback = this
    }

    constructor(state: ShadowState, res: Resources?) : super() {
        this.state = ShadowState(state, this, null)
        // A copy keeps the offsets of the drawable it was made from.
        leftOffset = state.offsets.left
        rightOffset = state.offsets.right
        topOffset = state.offsets.top
        bottomOffset = state.offsets.bottom
    }

    /**
     * Passes this wrapper rather than the content, so the host acts on the drawable it actually
     * holds.
     */
    override fun invalidateDrawable(who: Drawable) {
        callback?.invalidateDrawable(this)
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        callback?.scheduleDrawable(this, what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(this, what)
    }

    override fun getChangingConfigurations(): Int {
        return super.getChangingConfigurations() or state.changingConfigs or
            (state.drawable?.changingConfigurations ?: 0) or
            (state.shadowDrawable?.changingConfigurations ?: 0)
    }

    /**
     * Recomputes the shadow bounds in case the content's bounds were set directly. Content
     * (0,0,100,50) with left 6, right 6, top 3 and bottom 9 gives shadow (-6,-3,106,59). The
     * shadow is drawn first so it lies underneath.
     */
    override fun draw(canvas: Canvas) {
        state.drawable?.bounds?.let {
            state.shadowDrawable?.bounds = Rect(
                it.left - leftOffset,
                it.top - topOffset,
                it.right + rightOffset,
                it.bottom + bottomOffset
            )
        }
        state.shadowDrawable?.draw(canvas)
        state.drawable?.draw(canvas)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun isStateful(): Boolean {
        return state.drawable?.isStateful == true
    }

    /**
     * Only the content receives the state, and the result reports whether it changed.
     */
    override fun onStateChange(state: IntArray?): Boolean {
        var result = false
        if (state != null) {
            result = this.state.drawable?.setState(state) ?: false
        }
        return result
    }

    override fun onBoundsChange(bounds: Rect?) {
        bounds?.let { state.drawable?.bounds = it }

        state.drawable?.bounds?.let {
            state.shadowDrawable?.bounds = Rect(
                it.left - leftOffset,
                it.top - topOffset,
                it.right + rightOffset,
                it.bottom + bottomOffset
            )
        }
    }

    override fun getConstantState(): ConstantState? {
        // Whether the content supports a constant state is checked once and then cached.
        // changingConfigs is refreshed on every call.
        if (!state.initialized) {
            state.hasConstantState = state.drawable?.constantState != null
            state.initialized = true
        }

        if (state.hasConstantState) {
            state.changingConfigs = changingConfigurations
            return state
        }
        return null
    }

    class ShadowState
    constructor(source: ShadowState?, owner: ShadowDrawable, res: Resources?) : ConstantState() {
        var drawable: Drawable? = null
        var shadowDrawable: Drawable? = null
        var hasConstantState: Boolean = false
        var initialized: Boolean = false
        var changingConfigs: Int = 0
        var offsets = Rect()

        init {
            // A copy builds fresh drawables from the source's constant states and sets the owner
            // as the new content's callback.
            source?.let { clone ->
                offsets = clone.offsets
                drawable = clone.drawable?.constantState?.newDrawable(res)
                shadowDrawable = clone.shadowDrawable?.constantState?.newDrawable()
                drawable?.callback = owner
            }
        }

        override fun newDrawable(): Drawable {
            return ShadowDrawable(this, null)
        }

        override fun getChangingConfigurations(): Int {
            return changingConfigs
        }
    }

    /**
     * Default shadow sizes multiplied by DensityHolder.dpPx, so with dpPx 2 defaultBlur returns
     * 16.
     */
    companion object ShadowDimens {
        fun defaultBlur() = 8 * DensityHolder.dpPx
        fun defaultOffset() = 3 * DensityHolder.dpPx
        fun defaultSpread() = 12 * DensityHolder.dpPx
    }

}
