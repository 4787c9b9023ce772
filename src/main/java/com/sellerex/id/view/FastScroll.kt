/*
 * Implements a fast-scroll rail beside a RecyclerView: a drag started near the edge scrolls the
 * list to a proportional item and shows a bubble with text from an IndexedAdapter. Setting
 * recyclerView attaches scroll, layout and adapter listeners, each built with this view.
 * setScrollPosition moves the thumb and bubble, and updateThumbPosition schedules an update. On
 * release, hideBubbleTask fades the bubble out after 100 ms. The thumb, bubble and tail are found
 * by id in the views inflated in init.
 */
package com.sellerex.id.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.util.DensityHolder

class FastScroll @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    companion object

    var recyclerView: RecyclerView? = null
        set(value) {
            // The scroll listener and adapter observer come off the old list before going on the
            // new one. The observer is registered only on the adapter present when the property is
            // set.
            if (field != null) {
                field?.removeOnScrollListener(scrollListener)
                field?.adapter?.unregisterAdapterDataObserver(adapterObserver)
            }

            field = value

            if (field != null) {
                field?.addOnScrollListener(scrollListener)
                field?.adapter?.registerAdapterDataObserver(adapterObserver)
            }

            field?.addOnLayoutChangeListener(layoutChangeListener)
        }

    private val scrollListener = ScrollListener(this)

    private val layoutChangeListener = LayoutChangeListener(this)

    private val adapterObserver = AdapterObserver(this)

    private val hideBubbleTask = Runnable {
        fadeOutBubble()
    }

    /**
     * Null when there is no list or its adapter is not an IndexedAdapter; then no bubble text is
     * available.
     */
    private val indexedAdapter: IndexedAdapter?
        get() = recyclerView?.adapter as? IndexedAdapter

    internal fun setScrollPosition(y: Float) {
        val fraction = y / height
        var position: Int

        val handle = findViewById<ImageView>(R.id.fastscroll_thumb)
        val handleHeight = handle.height
        val bubble = findViewById<FrameLayout>(R.id.fastscroll_bubble)
        val bubbleHeight = bubble.height
        val bubbleTail = findViewById<ImageView>(R.id.fastscroll_bubble_tail)
        val tailY = bubbleTail.y.toDouble()
        val tailHeight = bubbleTail.height.toDouble()
        val tailHeightHalf = 0.5 * tailHeight
        val tailCenter = tailY + tailHeightHalf
        var bubbleY: Int

        // The thumb top is the touch fraction of the free travel, clamped to [0, height -
        // handleHeight]. With height 1000 and a 100 px thumb, y = 500 gives 0.5 * 900 = 450.
        position = (fraction * (height - handleHeight)).toInt()
        if (position < 0)
            position = 0
        else if (position > height - handleHeight)
            position = height - handleHeight

        handle.y = position.toFloat()

        val handleTop = handle.y.toDouble()
        // Places the bubble so its tail centre lines up with the thumb centre, then clamps it
        // inside this view. Thumb top 450 and height 100 give centre 500; a tail at y 40 with
        // height 20 gives tailCenter 50, so bubbleY = 450.
        bubbleY = (handleTop + 0.5 * handleHeight.toDouble() - tailCenter).toInt()
        if (bubbleY < 0)
            bubbleY = 0
        else if (bubbleY > height - bubbleHeight)
            bubbleY = height - bubbleHeight

        bubble.y = bubbleY.toFloat()
    }

    /**
     * Holds the last fade-out started by fadeOutBubble; the fade-in below is a local and is not
     * stored here.
     */
    internal var fadeAnimator: ObjectAnimator? = null

    private fun fadeOutBubble() {
        val animator = ObjectAnimator.ofFloat(
                findViewById<FrameLayout>(R.id.fastscroll_bubble), View.ALPHA, 1f, 0f
        ).setDuration(100)
        animator.addListener(FadeEndListener(this))
        animator.start()

        fadeAnimator = animator
    }

    init {
        orientation = HORIZONTAL
        clipChildren = false

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.fastscroll, this)
    }

    fun updateThumbPosition() {
        val recyclerView = recyclerView
        if (recyclerView != null) {
            // Posting to the thumb queues the update on the UI thread instead of running it now.
            findViewById<ImageView>(R.id.fastscroll_thumb).post(UpdateThumbPositionTask(recyclerView, this))
        }
    }

    private fun setRecyclerViewPosition(y: Float) {

        if (recyclerView != null) {
            val itemCount = recyclerView!!.adapter?.itemCount ?: 0
            if (itemCount == 0) return

            val handle = findViewById<ImageView>(R.id.fastscroll_thumb)
            val handleHeight = handle.height
            val halfHandleHeight = (handleHeight shr 1).toFloat()

            val proportion =
                    if (y <= halfHandleHeight)
                        0f
                    else if (y >= height - (handleHeight shr 1))
                        1f
                    else
                        (y - halfHandleHeight) / (height - handle.height)

            var targetPosition = (proportion * itemCount).toInt()
            // Clamping keeps a proportion of 1 in range: 40 items give 40, which becomes 39.
            if (targetPosition < 0)
                targetPosition = 0
            else if (targetPosition > itemCount - 1)
                targetPosition = itemCount - 1
            recyclerView!!.scrollToPosition(targetPosition)

            val indexedAdapter = indexedAdapter
            val bubbleText = indexedAdapter?.getBubbleText(targetPosition)

            if (bubbleText != null) {
                val bubble = findViewById<FrameLayout>(R.id.fastscroll_bubble)
                if (bubble.visibility == INVISIBLE) {
                    // Reshowing an invisible bubble cancels any running fade-out and the pending
                    // hide task, so the bubble is not hidden again right after it appears.
                    fadeAnimator?.cancel()

                    handler.removeCallbacks(hideBubbleTask)

                    if (indexedAdapter != null) {
                        val fadeAnimator = ObjectAnimator.ofFloat(
                                findViewById<FrameLayout>(R.id.fastscroll_bubble), View.ALPHA, 0f, 1f
                        ).setDuration(100)
                        bubble.visibility = VISIBLE
                        fadeAnimator.start()
                    }
                }

                val bubbleTextView = findViewById<TextView>(R.id.fastscroll_bubble_button)
                bubbleTextView.text = bubbleText
            } else {
                // Without bubble text, a fade-out starts only if none has been recorded yet.
                if (fadeAnimator == null) fadeOutBubble()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A drag starts only within 40 dp of the right edge, or the left one when
                // the layout direction is right-to-left.
                if (ViewCompat.getLayoutDirection(this) != LAYOUT_DIRECTION_RTL &&
                        event.x >= width - 40 * DensityHolder.dpPx ||
                        ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL &&
                        event.x <= 40 * DensityHolder.dpPx) {
                    findViewById<ImageView>(R.id.fastscroll_thumb).isSelected = true
                    // Stops parents from intercepting the rest of the gesture. Returning true
                    // keeps the following move and up events coming here.
                    requestDisallowInterceptTouchEvent(true)
                    true
                } else {
                    super.onTouchEvent(event)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                setRecyclerViewPosition(event.y)
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                findViewById<ImageView>(R.id.fastscroll_thumb).isSelected = false

                // Hides the bubble 100 ms after release, unless setRecyclerViewPosition removes
                // this task when it reshows an invisible bubble.
                handler.postDelayed(hideBubbleTask, 100)

                true
            }
            else -> super.onTouchEvent(event)
        }
    }

}
