/*
 * Provides extension helpers for Android views: padding and margin setters, scrolling a focused or
 * given view above the keyboard area, press feedback, spring entry animations, inner shadow
 * backgrounds, and per-view attach listeners for insets. The attach listeners sit in a WeakHashMap
 * keyed by view, which holds at most one per view. Reads and writes of the original top padding go
 * through a registered PaddingInsetUpdater when there is one. The scroll helpers work out an inset
 * correction at call time, then post runnables that compare window positions later on the UI
 * thread.
 */
package com.sellerex.id.util

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.sellerex.id.shadow.ShadowDrawableCache
import com.sellerex.id.view.RootFrameLayout
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Created lazily, so the SDK check runs once, on the first call to getInnerShadowLayerType.
 */
private val layerTypeLazy = lazy(LayerTypeProvider.instance)
/**
 * Weak keys do not keep views alive on their own. setInsetUpdater replaces the entry for a view
 * rather than adding a second one.
 */
private val insetUpdaters = WeakHashMap<View, AttachListener>()

/**
 * Pixels per dp, the value DensityHolder keeps.
 */
internal val dpPx: Float get() = DensityHolder.dpPx

fun View.setPadding(left: Int, top: Int, right: Int, bottom: Int) {
    applyPaddingIfChanged(left, top, right, bottom)
}

/**
 * Posts a scroll that brings the activity's currently focused view above the visible bottom. It
 * does nothing when the context is not an Activity or when nothing has focus.
 */
internal fun ScrollView.scrollFocusedIntoView(manualInsetSubtract: Int) {
    postScrollToFocus(this, manualInsetSubtract)
}

/**
 * The NestedScrollView form, with the same no-op cases.
 */
internal fun NestedScrollView.scrollFocusedIntoViewNested(manualInsetSubtract: Int) {
    postScrollToFocusNested(this, manualInsetSubtract)
}

/**
 * Returns the nearest RootFrameLayout ancestor, or null; the view itself is never checked.
 */
internal fun View.getRootFrameLayout() = findRootFrameLayout(this)

/**
 * A negative soundEffectIndex leaves the accessibility delegate untouched, and a negative
 * feedbackMode leaves the touch listener untouched. Otherwise each call replaces any delegate or
 * touch listener already set. The new listener owns a fresh BooleanRef.
 */
internal fun View.setPressFeedback(feedbackMode: Int, soundEffectIndex: Int) {
    if (soundEffectIndex >= 0) {
        accessibilityDelegate = AccessibilityModeDelegate(soundEffectIndex)
    }
    if (feedbackMode >= 0) {
        val pressed = Ref.BooleanRef()
        pressed.element = false
        // The slop is in pixels for this device and is read once here, not on every event.
        val touchSlop = ViewConfiguration.get(this.context).scaledTouchSlop
        setOnTouchListener(PressFeedbackTouchListener(pressed, feedbackMode, touchSlop))
    }
}

/**
 * Collapses the view to zero scale at once. After its first layout it waits delayMillis, then
 * springs back to full size; if it is already laid out, the delay starts now.
 */
internal fun View.playSpringEntry(delayMillis: Long) {
    scaleX = 0.0f
    scaleY = 0.0f
    runAfterLayout(SpringEntryAction(this, delayMillis))
}

/**
 * Null when the layout params are not MarginLayoutParams, or when there are none.
 */
internal val View.marginLayoutParams: ViewGroup.MarginLayoutParams?
    get() = layoutParams as? ViewGroup.MarginLayoutParams

/**
 * Setting does nothing when the layout params carry no margins. Sets the physical side for the
 * current direction, and from API 17 also marginEnd.
 */
internal var View.endMargin: Int
    get() = marginLayoutParams?.let { if (SDK_INT >= JELLY_BEAN_MR1) it.marginEnd else it.rightMargin } ?: 0
    set(value) {
    val params = marginLayoutParams
    if (params == null) {
        return
    }

    // In RTL the end side is the left, so leftMargin is written; otherwise rightMargin. The params
    // are edited in place with no requestLayout, so the new margin shows on the next layout pass.
    when (ViewCompat.getLayoutDirection(this)) {
        View.LAYOUT_DIRECTION_RTL -> {
            params.leftMargin = value
        }

        else -> {
            params.rightMargin = value
        }
    }

    if (SDK_INT >= JELLY_BEAN_MR1) {
        params.marginEnd = value
    }
}

/**
 * The end padding is paddingEnd from API 17 and right padding before that. The setter keeps the
 * other three sides and calls the platform setters directly.
 */
internal var View.endPadding: Int
    get() = if (SDK_INT >= JELLY_BEAN_MR1) paddingEnd else paddingRight
    set(value) {
    if (SDK_INT >= JELLY_BEAN_MR1) {
        setPaddingRelative(paddingStart, paddingTop, value, paddingBottom)
    } else {
        setPadding(paddingLeft, paddingTop, value, paddingBottom)
    }
}

/**
 * Sets the layer type from getInnerShadowLayerType, then replaces a plain ColorDrawable background
 * with a shadow drawable in the same color from ShadowDrawableCache. Any other background, or
 * none, keeps only the layer type change.
 */
fun View.setupBackgroundInnerShadow(
    offsetDpPx: Float,
    innerDpPx: Float,
    shadowDpPx: Float,
    transparencyFactor: Float,
    radiusDpPx: Float
) {
    setLayerType(getInnerShadowLayerType(), null)
    // Null for any background that is not a ColorDrawable, including no background at all.
    val shadowColorVal = (this.background as? ColorDrawable)?.color
    if (shadowColorVal != null) {
        // The shadow uses fixed values; the parameters are not applied.
        val shadowDrawable = ShadowDrawableCache.createShadow(
            resources,
            shadowColorVal,
            dpPx * 0.0f,
            dpPx * 1.0f,
            dpPx * 1.0f,
            0.1f,
            dpPx * 8.0f
        )
        ViewCompat.setBackground(this, shadowDrawable)
    }
}

/**
 * Makes listener the view's only registered inset updater. The previous one is unregistered, and
 * if the view is attached it receives onViewDetachedFromWindow to balance the attach it saw.
 */
internal fun View.setInsetUpdater(listener: AttachListener) {
    val isAttached = ViewCompat.isAttachedToWindow(this)

    val prevAttachListener = insetUpdaters.remove(this)
    if (prevAttachListener != null) {
        removeOnAttachStateChangeListener(prevAttachListener)
        if (isAttached) {
            prevAttachListener.onViewDetachedFromWindow(this)
        }
    }

    insetUpdaters[this] = listener
    addOnAttachStateChangeListener(listener)

    // Without this call, an updater set on an already attached view would wait for the next attach
    // to take effect.
    if (isAttached) {
        listener.onViewAttachedToWindow(this)
    }
}

/**
 * Skips re-registration when the registered updater equals the new one, so that updater keeps its
 * state, such as the paddingTop that getOriginalPaddingTop reads.
 */
internal fun View.setPaddingInsetUpdater(
    originWindowFlags: Int,
    setPaddingBottom: Boolean,
    paddingSlot: Int
)
{
    val listener = PaddingInsetUpdater(originWindowFlags, setPaddingBottom, paddingSlot)
    if (insetUpdaters[this] == listener) {
        return
    }
    setInsetUpdater(listener)
}

/**
 * Returns the stored paddingTop of a registered PaddingInsetUpdater. With any other updater, or
 * none, it returns the view's current top padding.
 */
internal fun View.getOriginalPaddingTop(): Int =
    (insetUpdaters[this] as? PaddingInsetUpdater)?.paddingTop ?: paddingTop

/**
 * With a PaddingInsetUpdater registered, only its stored value changes and the view's padding is
 * not touched here. Otherwise the top padding is set directly.
 */
internal fun View.setOriginalPaddingTop(value: Int) {
        val paddingInsetUpdater =
            insetUpdaters[this] as? PaddingInsetUpdater
        if (paddingInsetUpdater != null) {
            paddingInsetUpdater.paddingTop = value
        } else {
            applyPaddingIfChanged(paddingLeft, value, paddingRight, paddingBottom)
        }
    }

private fun View.applyPaddingIfChanged(left: Int, top: Int, right: Int, bottom: Int) {
    if (
        left != paddingLeft
        || top != paddingTop
        || right != paddingRight
        || bottom != paddingBottom
    ) {
        setPadding(left, top, right, bottom)
    }
}

/**
 * Returns the view's bounds in screen coordinates: its top-left from getLocationOnScreen plus its
 * layout width and height. For example, a 300×50 view at (10, 200) gives Rect(10, 200, 310, 250).
 */
internal val View.frameOnScreen: Rect
get() {
    val point = Array(2) { 0 }.toIntArray()
    this.getLocationOnScreen(point)
    return Rect(point[0], point[1], point[0] + width, point[1] + height)
}

/**
 * Walks up from the anchor's parent and returns the first RootFrameLayout. It stops with null once
 * the chain reaches a parent that is not a View, such as the view root.
 */
private fun findRootFrameLayout(anchor: View): RootFrameLayout? {
    var current = anchor.parent
    while (current != null && current is View) {
        if (current is RootFrameLayout) return current
        current = (current as View).parent
    }
    return null
}

/**
 * Gives the same value on every call, computed once by layerTypeLazy.
 */
internal fun View.getInnerShadowLayerType(): Int = layerTypeLazy.value

/**
 * Only an Activity context can supply the focused view; a context that merely wraps an Activity is
 * not unwrapped, so it causes no scroll.
 */
private fun postScrollToFocus(container: ScrollView, manualInsetAdjustment: Int = 0) {
    val focused: View? = (container.context as? Activity)?.currentFocus
    if (focused == null) {
        return
    }
    container.post(ScrollFocusedRunnable(focused, container, manualInsetAdjustment))
}

/**
 * Same as postScrollToFocus, but for NestedScrollView.
 */
private fun postScrollToFocusNested(container: NestedScrollView, manualInsetAdjustment: Int = 0) {
    val focused: View? = (container.context as? Activity)?.currentFocus
    if (focused == null) {
        return
    }
    container.post(ScrollFocusedNestedRunnable(focused, container, manualInsetAdjustment))
}

/**
 * Posts a KeepVisibleRunnable for focusedView. The inset correction is computed now, from the
 * current screen frames.
 */
internal fun ScrollView.smoothScrollKeepingVisible(focusedView: View) {
    // Below API 28 the part of the bottom window inset that covers this view is subtracted here.
    val manualInsetSubtract = if (SDK_INT < 28) {
        findRootFrameLayout(this)?.let { frameLayout ->
            val frameOnScreen = frameLayout.frameOnScreen
            val currentFrameRect = this.frameOnScreen
            // For example, with a root bottom of 2000, a bottom inset of 800 and this view's
            // bottom at 1900: 1900 − (2000 − 800) = 700, which is within 800, so 700 px are
            // subtracted.
            val pendingKeyboardHeight =
                currentFrameRect.bottom - (frameOnScreen.bottom - frameLayout.systemWindowInsets.bottom)
            // Clamped to 0 when the view ends above the inset, and to the whole inset when the
            // view extends past the root's bottom. Without a RootFrameLayout ancestor, the
            // correction is 0.
            if (pendingKeyboardHeight < 0) {
                0
            } else {
                if (pendingKeyboardHeight > frameLayout.systemWindowInsets.bottom) {
                    frameLayout.systemWindowInsets.bottom
                } else {
                    pendingKeyboardHeight
                }
            }
        } ?: 0
    } else {
        0
    }
    this.post(KeepVisibleRunnable(this, focusedView, manualInsetSubtract))
}

/**
 * Same computation as smoothScrollKeepingVisible, but for NestedScrollView, posting a
 * KeepVisibleNestedRunnable.
 */
internal fun NestedScrollView.smoothScrollKeepingVisibleNested(focusedView: View) {
    // Below API 28 the part of the bottom window inset that covers this view is subtracted here.
    val manualInsetSubtract = if (SDK_INT < 28) {
        findRootFrameLayout(this)?.let { frameLayout ->
            val frameOnScreen = frameLayout.frameOnScreen
            val currentFrameRect = this.frameOnScreen
            val pendingKeyboardHeight =
                currentFrameRect.bottom - (frameOnScreen.bottom - frameLayout.systemWindowInsets.bottom)
            // For example, a view bottom of 1100 with a root bottom of 2000 and an inset of 800
            // gives −100, so nothing is subtracted.
            if (pendingKeyboardHeight < 0) {
                0
            } else {
                if (pendingKeyboardHeight > frameLayout.systemWindowInsets.bottom) {
                    frameLayout.systemWindowInsets.bottom
                } else {
                    pendingKeyboardHeight
                }
            }
        } ?: 0
    } else {
        0
    }
    this.post(KeepVisibleNestedRunnable(this, focusedView, manualInsetSubtract))
}

/**
 * Runs action at once, synchronously, if the view has been laid out. Otherwise it runs once after
 * the next layout change, posted rather than inside the layout callback. It never runs both ways.
 */
internal fun View.runAfterLayout(action: () -> Unit) {
    if (ViewCompat.isLaidOut(this)) {
        action()
    } else {
        addOnLayoutChangeListener(AfterLayoutListener(this, action))
    }
}

/**
 * Measures the view again at exactly its last measured size and lays it out at its current bounds,
 * without asking its parents for a layout. Before the first measure, both sizes are 0.
 */
internal fun <T: View> T.relayout() {
    measure(
        View.MeasureSpec.makeMeasureSpec(
            measuredWidth,
            View.MeasureSpec.EXACTLY
        ),
        View.MeasureSpec.makeMeasureSpec(
            measuredHeight,
            View.MeasureSpec.EXACTLY
        )
    )
    layout(
        left,
        top,
        right,
        bottom
    )
}

/**
 * Sets the text alpha to 128 when dimmed (0.5 × 255 = 127.5, which rounds to 128), or to 255
 * otherwise, keeping the red, green and blue of the current color. A single color is set, so any
 * color state list is replaced.
 */
fun AppCompatButton.setDimmed(dim: Boolean) {
    val textColor = this.currentTextColor
    val adjustedAlpha = if (dim) 0.5f else 1.0f
    setTextColor(Color.argb(
        (adjustedAlpha * 255).roundToInt(),
        Color.red(textColor),
        Color.green(textColor),
        Color.blue(textColor)
    ))
}

/**
 * Returns the nearest ancestor whose id matches, checking parents only and not the view itself. An
 * id of zero or below returns null at once, which also rules out View.NO_ID.
 */
fun View.findAncestorById(id: Int): View? {
    if (id <= 0) return null
    var found: View? = null
    var currentParent = this.parent
    while (currentParent != null && currentParent is View) {
        if (currentParent.id == id) {
            found = currentParent; break
        }
        currentParent = (currentParent as View).parent
    }
    return found
}

/**
 * Tests whether the event, in the view's own coordinates, lies within the view's bounds grown by
 * touchSlop on every side. For example, a 100 px wide view with slop 8 accepts x from −8 up to,
 * but not including, 108.
 */
fun View.isWithinTouchSlop(event: MotionEvent, touchSlop: Int): Boolean =
    event.x >= -touchSlop && event.y >= -touchSlop && event.x < this.right - this.left + touchSlop && event.y < this.bottom - this.top + touchSlop

/**
 * The helpers above in the call form ViewUtils.name(view, ...).
 */
internal object ViewUtils {
    fun getMarginLayoutParams(view: View) = view.marginLayoutParams

    fun smoothScrollKeepingVisible(scrollView: ScrollView, focusedView: View) =
        scrollView.smoothScrollKeepingVisible(focusedView)

    fun setDimmed(button: AppCompatButton, dim: Boolean) = button.setDimmed(dim)

    fun relayout(view: View) = view.relayout()

    fun getFrameOnScreen(view: View) = view.frameOnScreen

    fun getInnerShadowLayerType(view: View) = view.getInnerShadowLayerType()

    fun runAfterLayout(view: View, action: () -> Unit) = view.runAfterLayout(action)

    fun findAncestorById(view: View, id: Int) = view.findAncestorById(id)

    fun getOriginalPaddingTop(view: View) = view.getOriginalPaddingTop()

    fun setOriginalPaddingTop(view: View, value: Int) = view.setOriginalPaddingTop(value)

    fun playSpringEntry(view: View, delayMillis: Long) = view.playSpringEntry(delayMillis)

    fun scrollFocusedIntoView(scrollView: ScrollView, manualInsetSubtract: Int) =
        scrollView.scrollFocusedIntoView(manualInsetSubtract)

    fun scrollFocusedIntoViewNested(scrollView: NestedScrollView, manualInsetSubtract: Int) =
        scrollView.scrollFocusedIntoViewNested(manualInsetSubtract)

    fun setInsetUpdater(view: View, listener: AttachListener) = view.setInsetUpdater(listener)

    /**
     * Calls applyPaddingIfChanged directly, so padding that is unchanged is not set again.
     */
    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) =
        view.applyPaddingIfChanged(left, top, right, bottom)

    /**
     * These arguments go, in order, to offsetDpPx, innerDpPx, shadowDpPx, transparencyFactor and
     * radiusDpPx.
     */
    fun setupBackgroundInnerShadow(view: View, highlightY: Float, lowlightY: Float, lowlightHeight: Float,
                                   shadowSize: Float, blur: Float) =
        view.setupBackgroundInnerShadow(highlightY, lowlightY, lowlightHeight, shadowSize, blur)
}
