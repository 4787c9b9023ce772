/*
 * Shows a small popup dialog beside an on-screen anchor rectangle, with a tail pointing at it.
 * newInstance stores the anchor rect, a content layout and a side flag in the arguments.
 * onCreateView inflates that layout into the dialog frame. After layout, onViewCreated pads,
 * pivots and shifts the container so it sits next to the anchor, kept inside the root view, and
 * springs it up from 0.7 scale. dismissWithAnimation shrinks it back to 0.7.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.fragment.app.DialogFragment
import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_info_dialog.*

open class InfoDialogFragment : PopupDialogFragment() {
    private val dismissOnTap = true

    // Shrink-out length in milliseconds; getHideDuration returns this same value.
    private val animationDuration = 70L

    final override fun getHideDuration() = animationDuration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_info_dialog, container, false)

        arguments?.let {
            // The layout passed to newInstance is attached directly inside the content frame; with
            // no arguments the frame stays empty.
            inflater.inflate(it.getInt("layout"), view.findViewById<FrameLayout>(R.id.info_dialog_content), true)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = arguments

        if (dismissOnTap) {
            // Tapping outside the dialog dismisses it without a click sound
            view.isSoundEffectsEnabled = false
            view.setOnClickListener {
                dismissWithAnimation()
            }
        }

        // With no arguments the anchor is an empty Rect at 0,0 and the anchor is taken to be on
        // the dialog's end side.
        val anchorRect = args?.getParcelable<Rect>("rect") ?: Rect()
        val anchorOnStart = args?.getBoolean("side") ?: false

        dialogContainer.let { container ->
            container.alpha = 0f
            ViewUtils.runAfterLayout(container) {
                // The callback runs later, so the fragment may already be detached; in that case
                // nothing is positioned.
                if (!isAdded) {
                    return@runAfterLayout
                }

                // Prepare tail for proper visibility
                (container.layoutParams as? FrameLayout.LayoutParams)?.let {
                    // The condition is true when the anchor lies to the dialog's left:
                    // left-to-right with anchorOnStart, or right-to-left without it. The container
                    // is then pinned to the left and padded to the right of the anchor, or else
                    // pinned to the right.
                    it.gravity = (if ((ViewCompat.getLayoutDirection(container) == ViewCompat.LAYOUT_DIRECTION_RTL) == !anchorOnStart) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL
                }

                dialogTailStart.visibility = if (anchorOnStart) View.VISIBLE else View.GONE

                dialogTail.visibility = if (anchorOnStart) View.GONE else View.VISIBLE

                // Relayout so that the screen frames read below reflect the new gravity and tail
                // visibility.
                ViewUtils.relayout(view)

                val viewFrame = ViewUtils.getFrameOnScreen(view)
                val dialogContainerFrame = ViewUtils.getFrameOnScreen(container)

                val horizontalOffset: Int

                // Align the dialog edge with the anchor
                if ((ViewCompat.getLayoutDirection(container) == ViewCompat.LAYOUT_DIRECTION_RTL) == !anchorOnStart) {
                    // Example: anchor right 200 and container left 0 give 200 px of extra left
                    // padding, so the content starts at the anchor's edge. In the other branch,
                    // container right 1080 and anchor left 800 give 280 px of extra right padding.
                    horizontalOffset = anchorRect.right - dialogContainerFrame.left
                    container.setPadding(container.paddingLeft + horizontalOffset, container.paddingTop, container.paddingRight, container.paddingBottom)
                } else {
                    horizontalOffset = dialogContainerFrame.right - anchorRect.left
                    container.setPadding(container.paddingLeft, container.paddingTop, container.paddingRight + horizontalOffset, container.paddingBottom)
                }

                // Recalculate after padding adjustments
                ViewUtils.relayout(view)

                // The pivot sits on the padded edge nearest the anchor, so the scale springs grow
                // out of the anchor side.
                val pivotX = if ((ViewCompat.getLayoutDirection(container) == ViewCompat.LAYOUT_DIRECTION_RTL) == !anchorOnStart) horizontalOffset.toFloat() else (container.width - horizontalOffset).toFloat()

                container.pivotX = pivotX
                container.pivotY = 0.5f * container.height

                // This offset would centre the container on the anchor vertically. It is then
                // clamped so the container stays within the root view's frame.
                var verticalOffset =
                        anchorRect.exactCenterY() - dialogContainerFrame.exactCenterY()

                // Check if popup is in view
                if (verticalOffset < viewFrame.top - dialogContainerFrame.top)
                    // Example: anchor centre 100, container centre 500, root top 0, container top
                    // 300. The raw offset of -400 becomes -300.
                    verticalOffset = (viewFrame.top - dialogContainerFrame.top).toFloat()
                else if (verticalOffset > viewFrame.bottom - dialogContainerFrame.bottom)
                    verticalOffset = (viewFrame.bottom - dialogContainerFrame.bottom).toFloat()

                container.translationY = verticalOffset

                dialogTail?.let {
                    // Whatever the clamp removed is applied to the tail, so it still points at the
                    // anchor's centre. In the example above, the tail moves by -100.
                    it.translationY = anchorRect.exactCenterY() - dialogContainerFrame.exactCenterY() - container.translationY
                }

                dialogTailStart?.let {
                    it.translationY = anchorRect.exactCenterY() - dialogContainerFrame.exactCenterY() - container.translationY
                }

                // Starts at the same 0.7 scale that dismissal ends at. A damping ratio below 1
                // makes the springs overshoot slightly before settling at 1.
                container.scaleX = .7f
                container.scaleY = .7f

                // Springs
                SpringAnimation(container, DynamicAnimation.SCALE_X, 1f).apply {
                    spring.dampingRatio = 0.5f
                    spring.stiffness = 600f
                }.start()
                SpringAnimation(container, DynamicAnimation.SCALE_Y, 1f).apply {
                    spring.dampingRatio = 0.5f
                    spring.stiffness = 600f
                }.start()

                // Shown only now, so no frame is drawn at the unpositioned spot.
                container.alpha = 1f
            }
        }
    }

    final override fun dismissWithAnimation() {
        super.dismissWithAnimation()

        // The safe call skips the shrink when the view is already gone.
        dialogContainer?.animate()?.run {
            setDuration(animationDuration)
            setInterpolator(Interpolators.easeOut)
            scaleX(0.7f)
            scaleY(0.7f)
            start()
        }
    }

    companion object {
        /**
         * The left flag is stored under "side" and read back as anchorOnStart.
         */
        fun newInstance(rect: Rect, @LayoutRes layout: Int, left: Boolean) = InfoDialogFragment().apply {
            val args = arguments ?: Bundle()
            args.putParcelable("rect", rect)
            args.putInt("layout", layout)
            args.putBoolean("side", left)
            arguments = args
        }
    }
}
