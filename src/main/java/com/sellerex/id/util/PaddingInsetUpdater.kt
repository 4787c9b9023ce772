/*
 * Pads a view so its content clears the system window insets on the edges chosen in insetFlags. On
 * attach it picks the view to measure (the ancestor with id insetParent, or the view itself) and
 * the view to pad (on API 28+, a ScrollView's first child). It records that view's starting
 * padding only once. onInsetsChanged then adds to that base only the part of each inset that
 * overlaps the measured view relative to the root frame. When the bottom padding grows, the
 * focused content of the scroll view is brought back into view.
 */
package com.sellerex.id.util

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

/**
 * As a data class, equality and hashCode depend only on the three constructor values, not on the
 * attached view or the captured paddings.
 */
internal data class PaddingInsetUpdater(
    val insetFlags: Int,
    val force: Boolean,
    val insetParent: Int
) :
    AttachListener() {
    private var attachedView: View? = null
    private var scrollView: ScrollView? = null
    private var nestedScrollView: NestedScrollView? = null

    private var scrollTarget: View? = null

    private var paddingTarget: View? = null

    /**
     * Base padding from the first attach; it is kept across detaches so that repeated inset
     * updates add to the original padding instead of compounding.
     */
    internal var paddingTop: Int? = null
    private var paddingLeft: Int? = null
    private var paddingRight: Int? = null
    private var paddingBottom: Int? = null

    override fun onInsetsChanged(systemWindowInsets: Rect) {
        val scrollTarget = scrollTarget ?: return
        val paddingTarget = paddingTarget ?: return
        val paddingTop = paddingTop ?: return
        val paddingLeft = paddingLeft ?: return
        val paddingRight = paddingRight ?: return
        val paddingBottom = paddingBottom ?: return

        val rootFrameLayout = rootFrameLayout ?: return

        // With force, both frames are empty rects at the origin, so every flagged edge gets its
        // full inset: a top inset of 48 gives 0 + 48 - 0 = 48.
        val rootFrame = if (force) Rect() else ViewUtils.getFrameOnScreen(rootFrameLayout)
        val targetFrame = if (force) rootFrame else ViewUtils.getFrameOnScreen(scrollTarget)

        val isRTL = ViewCompat.getLayoutDirection(rootFrameLayout) == ViewCompat.LAYOUT_DIRECTION_RTL

        // The flag bits for the left and right edges depend on the layout direction.
        val leftFlag = if (isRTL) 32 else 16
        val rightFlag = if (isRTL) 8 else 4

        // True only when every bit of flag is also set in insetFlags.
        fun hasFlag(flag: Int) = (flag or insetFlags) == insetFlags

        // Clamps the inset to the range 0..max.
        fun Int.bounded(max: Int) = when {
            this < 0 -> 0
            this > max -> max
            else -> this
        }

        // Only the overlap counts: root left 0, inset 24 and target left 10 give 14; a target left
        // of 30 gives -6, which is clamped to 0.
        val leftInset = when {
            hasFlag(leftFlag) -> {
                (rootFrame.left + systemWindowInsets.left - targetFrame.left).bounded(max = systemWindowInsets.left)
            }
            else -> 0
        }
        val newPaddingLeft = paddingLeft + leftInset

        val topInset = when {
            hasFlag(1) -> {
                (rootFrame.top + systemWindowInsets.top - targetFrame.top).bounded(max = systemWindowInsets.top)
            }
            else -> 0
        }
        val newPaddingTop = paddingTop + topInset

        // Mirrors the left edge: root right 1080, inset 40 and target right 1060 give 1060 - 1040
        // = 20.
        val rightInset = when {
            hasFlag(rightFlag) -> {
                (targetFrame.right - (rootFrame.right - systemWindowInsets.right)).bounded(max = systemWindowInsets.right)
            }
            else -> 0
        }
        val newPaddingRight = paddingRight + rightInset

        val bottomInset = when {
            hasFlag(2) -> {
                (targetFrame.bottom - (rootFrame.bottom - systemWindowInsets.bottom)).bounded(max = systemWindowInsets.bottom)
            }
            else -> 0
        }
        val newPaddingBottom = paddingBottom + bottomInset

        // Read before setPadding overwrites the padding, so this detects growth of the bottom
        // padding.
        val increased = newPaddingBottom > paddingTarget.paddingBottom

        ViewUtils.setPadding(
            paddingTarget,
            newPaddingLeft,
            newPaddingTop,
            newPaddingRight,
            newPaddingBottom
        )

        if (increased) {
            // When a child holds the padding, the new bottom padding is passed to the scroll
            // helper; when the scroll view itself was padded, 0 is passed.
            if (paddingTarget != attachedView) {
                scrollView?.run {
                    ViewUtils.scrollFocusedIntoView(this, newPaddingBottom)
                }
                nestedScrollView?.run {
                    ViewUtils.scrollFocusedIntoViewNested(this, newPaddingBottom)
                }
            } else {
                scrollView?.run { ViewUtils.scrollFocusedIntoView(this, 0) }
                nestedScrollView?.run {
                    ViewUtils.scrollFocusedIntoViewNested(this, 0)
                }
            }
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        attachedView = v
        // ScrollView and NestedScrollView are unrelated classes, so at most one of these casts
        // succeeds.
        scrollView = v as? ScrollView
        nestedScrollView = v as? NestedScrollView
        scrollTarget = ViewUtils.findAncestorById(v, insetParent) ?: v
        // Falls back to the attached view below API 28, or when the ScrollView has no child.
        paddingTarget =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) scrollView?.getChildAt(0) else null)
                ?: v

        // The elvis keeps values captured earlier, so a re-attach does not read back padding that
        // insets have already increased.
        paddingTop = paddingTop ?: paddingTarget?.paddingTop
        paddingLeft = paddingLeft ?: paddingTarget?.paddingLeft
        paddingRight = paddingRight ?: paddingTarget?.paddingRight
        paddingBottom = paddingBottom ?: paddingTarget?.paddingBottom

        super.onViewAttachedToWindow(v)
    }

    /**
     * Detach drops the view references but keeps the base paddings; onInsetsChanged returns early
     * until the next attach.
     */
    override fun onViewDetachedFromWindow(v: View) {
        attachedView = null
        scrollView = null
        nestedScrollView = null
        scrollTarget = null
        paddingTarget = null
        super.onViewDetachedFromWindow(v)
    }
}
