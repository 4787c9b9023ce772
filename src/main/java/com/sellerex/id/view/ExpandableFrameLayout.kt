/*
 * toggle starts a 300 ms ValueAnimator from the current expansion toward 0 or 1. On each frame,
 * ExpansionUpdateListener calls setExpansion, which stores the fraction, sets the final state at
 * the ends and requests a layout. onMeasure then scales the measured height by that fraction. The
 * view is VISIBLE from the start of any animation and becomes GONE only when a collapse reaches 0.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sellerex.id.animation.Interpolators
import kotlin.math.roundToInt

/**
 * Frame that opens and closes its content by animating its height between 0 and the content's
 * height. It starts collapsed.
 */
class ExpandableFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    enum class State { COLLAPSED, COLLAPSING, EXPANDING, EXPANDED }

    /**
     * 0 when collapsed, 1 when expanded.
     */
    private var expansion = 0f
    private var state = State.COLLAPSED
    private var stateChangeListener: ((Float, State) -> Unit)? = null
    private var animator: ValueAnimator? = null

    init {
        visibility = GONE
    }

    /**
     * The listener gets the expansion (0 to 1) and the state on every step of a toggle.
     */
    fun setOnStateChangeListener(listener: ((Float, State) -> Unit)?) {
        stateChangeListener = listener
    }

    /**
     * True while expanded or expanding.
     */
    fun isExpanded() = state == State.EXPANDED || state == State.EXPANDING

    fun toggle() {
        // Toggling during an animation reverses it. An expanding frame collapses from wherever it
        // is.
        animateTo(if (isExpanded()) 0f else 1f)
    }

    private fun animateTo(target: Float) {
        // Cancelling first keeps the old animator from feeding values into setExpansion alongside
        // the new one.
        animator?.cancel()
        state = if (target == 1f) State.EXPANDING else State.COLLAPSING
        visibility = VISIBLE
        // Starting from the current expansion lets a reversal continue smoothly. Example: reversed
        // at 0.4, the collapse runs from 0.4 to 0 over the full 300 ms.
        animator = ValueAnimator.ofFloat(expansion, target).apply {
            duration = 300
            interpolator = Interpolators.easeInOut
            addUpdateListener(ExpansionUpdateListener(this@ExpandableFrameLayout))
            start()
        }
    }

    internal fun setExpansion(value: Float) {
        expansion = value
        // Because of the state check, the first frame of an expand, at 0, does not hide the view.
        if (value == 0f && state == State.COLLAPSING) {
            state = State.COLLAPSED
            visibility = GONE
        } else if (value == 1f && state == State.EXPANDING) {
            state = State.EXPANDED
        }
        requestLayout()
        stateChangeListener?.invoke(expansion, state)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Children are measured at full size first, so only this frame's height shrinks. Example:
        // content of 200 px at expansion 0.37 gives 74 px.
        setMeasuredDimension(measuredWidth, (measuredHeight * expansion).roundToInt())
    }

    private class ExpansionUpdateListener(private val layout: ExpandableFrameLayout) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            layout.setExpansion(animation.animatedValue as Float)
        }
    }
}
