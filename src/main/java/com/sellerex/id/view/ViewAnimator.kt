/*
 * Shows one child at a time. It cross-fades children with view property animations and animates
 * its own height from the old height to the height of the newly shown child. Setting
 * displayedChild, directly or through currentView, fades the chosen child in and the others out.
 * It also starts a 200 ms ValueAnimator whose fraction onMeasure uses to interpolate the height.
 * The first display after creation, or after all children are removed, is applied instantly, as
 * tracked by firstDisplayPending. The add and remove overrides re-set displayedChild so it keeps
 * pointing at the right child as indices shift.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.roundToInt

open class ViewAnimator(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Height at the moment the last size animation began, used as the start value in onMeasure.
     */
    private var startHeight = 0

    private var firstDisplayPending = true

    private var sizeAnimator: ValueAnimator? = null

    /**
     * True between the start and end of the size animation. A switch made while it runs is
     * animated even when firstDisplayPending was reset in the meantime.
     */
    private var animating: Boolean = false

    private var displayedIndex: Int = 0

    private var displayedChild: Int
        get() = displayedIndex
        set(whichChild) {
            var value = whichChild
            // Out-of-range values wrap around: with 3 children, 3 becomes 0 and -1 becomes 2. With
            // no children, 0 stays 0.
            if (value >= childCount) {
                value = 0
            } else if (value < 0) {
                value = childCount - 1
            }

            displayedIndex = value
            // animate unless this is the first display and no size animation is running
            val shouldAnimate = !firstDisplayPending || animating
            for (i in 0 until getChildCount()) {

                val view = getChildAt(i)

                if (i == displayedIndex) {
                    if (shouldAnimate) {
                        // The fade-in waits 100 ms, the length of the outgoing fade.
                        // setListener(null) drops a fade-out listener set by an earlier switch,
                        // which would otherwise hide this view when its animation ends.
                        view.animate()
                            .setDuration(100)
                            .alpha(1f)
                            .setListener(null)
                            .setStartDelay(100).start()
                    } else {
                        // Cancelling stops any running fade from overriding the alpha set next.
                        view.animate().cancel()
                        view.alpha = 1f
                    }
                    view.visibility = View.VISIBLE
                    // Cleared only when a child matches, so with no children the next display is
                    // still instant.
                    firstDisplayPending = false
                } else {
                    if (shouldAnimate) {
                        // Only visible children fade out. The continue skips the instant hide
                        // below, and the listener sets GONE when the fade ends. Children that are
                        // already hidden fall through and are reset at once.
                        if (view.visibility == View.VISIBLE) {
                            view.animate()
                                .setDuration(100)
                                .alpha(0f)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        view.visibility = View.GONE
                                    }
                                })
                                .start()
                            continue
                        }
                    }
                    view.animate().cancel()
                    view.alpha = 0f
                    view.visibility = View.GONE
                }
            }

            // Cancelling also runs the old animator's onAnimationEnd, which sets animating to
            // false. shouldAnimate was computed earlier, so it is unaffected.
            sizeAnimator?.cancel()
            sizeAnimator = null

            if (shouldAnimate) {
                startHeight = height
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 200
                    addUpdateListener {
                        // Each frame requests layout so onMeasure reads the new animatedFraction.
                        requestLayout()
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            animating = false
                        }

                        override fun onAnimationStart(animation: Animator) {
                            animating = true
                        }
                    })
                    start()
                    sizeAnimator = this
                }
            }
        }

    var currentView: View?
        get() = getChildAt(displayedChild)
        set(child) {
            // Views that are not children give -1 and are ignored.
            val whichChild = indexOfChild(child)
            if (whichChild > -1) displayedChild = whichChild
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val parentWidth = measuredWidth
        val currentView = currentView
        val currentHeight = currentView?.measuredHeight ?: 0

        // Example: with startHeight 100, child height 300 and fraction 0.25, the result is 150. A
        // finished animator is not nulled and stays at fraction 1, so the height then equals the
        // child's height.
        val interpolatedHeight: Int = sizeAnimator?.run {
            (startHeight + (currentHeight - startHeight) * animatedFraction).roundToInt()
        } ?: currentHeight

        // Width comes from FrameLayout's measure. Height follows only the shown child, not the
        // tallest one.
        setMeasuredDimension(parentWidth, interpolatedHeight)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Dropping the animator makes the height snap to the current child under the new
        // configuration.
        sizeAnimator?.cancel()
        sizeAnimator = null
        super.onConfigurationChanged(newConfig)
    }

    override fun addView(child: View, wantedIndex: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, wantedIndex, params)
        // The first child is shown and later ones are hidden, without going through the
        // displayedChild setter.
        if (childCount == 1) {
            child.visibility = View.VISIBLE
        } else {
            child.visibility = View.GONE
        }

        val whichChild = displayedChild
        // Inserting at or before the shown index shifts it up. For example, with the shown child
        // at 1, inserting at 0 sets 2, which is the same view. When the first child goes in at
        // index 0, 1 is set and wraps to 0, which shows it instantly and clears
        // firstDisplayPending. Appending with -1 never shifts.
        if (wantedIndex >= 0 && whichChild >= wantedIndex) {
            displayedChild = whichChild + 1
        }
    }

    override fun removeAllViews() {
        super.removeAllViews()
        // Reset so the next child shown appears without animation.
        displayedIndex = 0
        firstDisplayPending = true
    }

    override fun removeView(view: View) {
        // Routed through removeViewAt so the index adjustment runs in one place.
        val index = indexOfChild(view)
        if (index >= 0) {
            removeViewAt(index)
        }
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        val childCount = getChildCount()
        if (childCount == 0) {
            displayedIndex = 0
            firstDisplayPending = true
        } else {
            val whichChild = displayedChild
            // If the index now falls past the end, it is clamped to the last child. If the shown
            // child itself was removed, the same index is applied again so the child now in that
            // slot is shown. A child removed before the shown one moves the index down by one.
            if (whichChild >= childCount) {
                displayedChild = childCount - 1
            } else if (whichChild == index) {
                displayedChild = whichChild
            } else if (index < whichChild) {
                displayedChild = whichChild - 1
            }
        }
    }

    override fun removeViewInLayout(view: View) {
        // Uses the normal removal path so displayedIndex is adjusted. That path also requests a
        // layout.
        removeView(view)
    }

    override fun removeViews(start: Int, count: Int) {
        super.removeViews(start, count)
        if (getChildCount() == 0) {
            displayedIndex = 0
            firstDisplayPending = true
        } else {
            val whichChild = displayedChild
            // If the shown child was in the removed range, the same index is applied again, and an
            // index past the end wraps to 0. For example, with 5 children showing 4,
            // removeViews(3, 2) leaves 3 children and shows index 0. removeViewAt would instead
            // clamp to the last child.
            if (whichChild >= start && whichChild < start + count) {
                displayedChild = whichChild
            } else if (whichChild >= start + count) {
                // Children removed before the shown one move its index down.
                displayedChild = whichChild - count
            }
        }
    }

    override fun removeViewsInLayout(start: Int, count: Int) {
        removeViews(start, count)
    }

    override fun getBaseline(): Int {
        val currentView = currentView
        // Baseline alignment follows the child currently shown.
        return currentView?.baseline ?: super.getBaseline()
    }

    override fun getAccessibilityClassName(): CharSequence {
        // Reports the platform ViewAnimator class to accessibility services.
        return android.widget.ViewAnimator::class.java.name
    }
}
