/*
 * Lets a view be dragged upward and dismissed with a swipe. A gesture starts on ACTION_DOWN, which
 * records raw coordinates and creates a VelocityTracker. MOVE, UP and CANCEL return false until
 * that tracker exists. Once an upward drag passes the touch slop, MOVE events move the view. UP
 * then chooses one of three outcomes: a fast upward fling, an upward drag of more than half the
 * view's height, or a return to rest. Only the two dismissal outcomes call onDismiss, through
 * their animation listeners. UP and CANCEL reset the shared drag state unless a dismissal has
 * started.
 */
package com.sellerex.id.ui.notification

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import com.sellerex.id.animation.Interpolators
import kotlin.math.abs
import kotlin.math.min

class SwipeToDismissListener(
        private val view: View,
        internal val onDismiss: () -> Unit
) : View.OnTouchListener {

    /**
     * Read lazily on the first touch, because the height is 0 until the view has been laid out.
     */
    private var viewHeight: Int = 0
    private var downRawX: Float = 0f
    private var downRawY: Float = 0f
    /**
     * This value is zero or negative. It records the last upward raw drag and is added back to
     * each event's local coordinates at the top of onTouch.
     */
    private var dragOffset: Float = 0f
    private var swiping: Boolean = false
    private var velocityTracker: VelocityTracker? = null

    private val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
    /**
     * The platform minimum is multiplied by sixteen, so only quick flicks count as flings.
     */
    private val minFlingVelocity = ViewConfiguration.get(view.context).scaledMinimumFlingVelocity * 16
    private val maxFlingVelocity = ViewConfiguration.get(view.context).scaledMaximumFlingVelocity

    override fun onTouch(v: View?, motionEvent: MotionEvent): Boolean {
        // Offset event coordinates to account for the view's movement during swipes
        motionEvent.offsetLocation(0f, dragOffset)

        if (viewHeight == 0) {
            viewHeight = view.height
        }

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = motionEvent.rawX
                downRawY = motionEvent.rawY
                // Other actions check for this tracker, so events arriving without a preceding
                // DOWN are ignored.
                velocityTracker = VelocityTracker.obtain()
                velocityTracker!!.addMovement(motionEvent)

                return true
            }

            MotionEvent.ACTION_UP -> {
                if (velocityTracker == null) {
                    return false
                }
                val deltaY = motionEvent.rawY - downRawY
                // Downward movement is clamped to 0, so only upward travel counts toward the
                // half-height rule. For example, with a height of 200 and an upward drag of 120,
                // 120 > 200 / 2 = 100, so the view slides out. Integer division makes a height of
                // 201 use 100 as well.
                val deltaYTrimmedPositive = min(0f, deltaY)
                velocityTracker!!.addMovement(motionEvent)
                // The unit is 1000, so velocities are in pixels per second.
                velocityTracker!!.computeCurrentVelocity(1000)
                val velocityY = velocityTracker!!.yVelocity
                val absVelocityY = abs(velocityY)
                val absVelocityX = abs(velocityTracker!!.xVelocity)

                if (swiping) {
                    // a fast, mostly vertical fling
                    val fling = minFlingVelocity <= absVelocityY &&
                            absVelocityY <= maxFlingVelocity &&
                            absVelocityX < absVelocityY

                    // The duration is the remaining distance divided by the speed. For example,
                    // with a height of 200 and a translationY of -50, 150 px remain; at 3000 px/s
                    // that gives 50 ms. Returning true here skips the state reset below.
                    if (fling && velocityY < 0) {
                        // flung upwards: slide out at the fling speed
                        view.animate()
                                .translationY(-viewHeight.toFloat())
                                .setDuration(((Math.max(0f, view.translationY + viewHeight)) / absVelocityY * 1000).toLong())
                                .setInterpolator(Interpolators.linear)
                                .setListener(FlingDismissAnimationListener(this))
                        return true
                    }

                    // A downward fling returns the view to 0 at the same speed and then falls
                    // through to the reset.
                    if (fling) {
                        // flung downwards: move back at the fling speed
                        view.animate()
                                .translationY(0f)
                                .setDuration((abs(view.translationY) / absVelocityY * 1000).toLong())
                                .setInterpolator(Interpolators.linear)
                                .setListener(null)
                    } else {
                        // dragged up by more than half of its height: slide out
                        if (deltaYTrimmedPositive < 0f && abs(deltaYTrimmedPositive) > viewHeight / 2) {
                            // The slide-out always lasts 150 ms with easing, regardless of the
                            // finger's speed.
                            view.animate()
                                    .translationY(-viewHeight.toFloat())
                                    .setDuration(150L)
                                    .setInterpolator(Interpolators.easeInOut)
                                    .setListener(SlideDismissAnimationListener(this))
                            return true
                        }
                        // Animate it back to the original spot
                        view.animate()
                                .translationY(0f)
                                .setInterpolator(Interpolators.easeInOut)
                                .setDuration(150L)
                                .setListener(null)
                    }
                }

                // This reset is reached after a snap-back or a non-swipe release, so the next DOWN
                // starts clean.
                velocityTracker!!.recycle()
                velocityTracker = null
                dragOffset = 0f
                downRawX = 0f
                downRawY = 0f
                swiping = false
            }

            MotionEvent.ACTION_CANCEL -> {
                if (velocityTracker == null) {
                    return false
                }

                // A cancelled gesture never dismisses; the view always eases back to its rest
                // position.
                view.animate()
                        .translationY(0f)
                        .setInterpolator(Interpolators.easeInOut)
                        .setDuration(150L)
                        .setListener(null)

                velocityTracker!!.recycle()
                velocityTracker = null
                dragOffset = 0f
                downRawX = 0f
                downRawY = 0f
                swiping = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (velocityTracker == null) {
                    return false
                }

                velocityTracker!!.addMovement(motionEvent)
                val deltaX = motionEvent.rawX - downRawX
                val deltaY = min(0f, motionEvent.rawY - downRawY)

                // The swipe starts when the upward movement exceeds the slop and the sideways
                // movement is less than half of it. For example, with a slop of 16, 30 px up and
                // 10 px sideways gives 10 < 15, so swiping begins.
                if (deltaY < -touchSlop && abs(deltaX) < abs(deltaY) / 2) {
                    swiping = true
                    // This stops ancestors such as scroll containers from taking over the gesture
                    // once it is a swipe.
                    view.parent.requestDisallowInterceptTouchEvent(true)

                    // Cancel the view's own touch handling
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    // The CANCEL action keeps the pointer index, so the view drops any press state
                    // it began from the DOWN.
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or
                            (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                if (swiping) {
                    dragOffset = deltaY
                    // The view trails the finger by the slop, so it does not jump when swiping
                    // begins. For example, a deltaY of -30 with a slop of 16 gives a translation
                    // of -14.
                    view.translationY = min(0f, deltaY + touchSlop)
                    return true
                }
            }
        }
        // Unhandled events and non-dismissing releases return false, which leaves the tap decision
        // to TapOrSwipeTouchListener.
        return false
    }
}
