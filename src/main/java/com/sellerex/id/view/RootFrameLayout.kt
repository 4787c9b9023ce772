/*
 * Insets arrive in onApplyWindowInsets. It records them and passes the old and new raw insets to
 * each listener's insetsChanged. It then runs propagateSystemWindowInsets, which gives the current
 * Rect to each listener's onInsetsChanged. A listener added later gets onInsetsChanged at once.
 * Views that register layoutChangeListener cause a posted propagation after they move. Both
 * InsetsListener methods have empty defaults.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * Root of the ID screens. It lays its content out under the system bars, keeps the system window
 * insets it gets and hands them to its insets listeners, which pad or place their views by them.
 */
class RootFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    interface InsetsListener {
        /**
         * Called when the window insets are applied, with the system window insets and the
         * insets before (all zero the first time).
         */
        fun insetsChanged(left: Int, top: Int, right: Int, bottom: Int, oldInsets: WindowInsets, insets: WindowInsets) {}

        /**
         * Called with the current system window insets when they change and when views may have
         * moved under them.
         */
        fun onInsetsChanged(systemWindowInsets: Rect) {}
    }

    /**
     * A new Rect for each change, so a listener may keep the one it was given.
     */
    var systemWindowInsets = Rect()
        private set

    /**
     * Null until the first insets arrive. That is what makes the first oldInsets all zero.
     */
    private var lastInsets: WindowInsets? = null

    private val insetsListeners = mutableListOf<InsetsListener>()

    /**
     * Hands the current insets to every insets listener again.
     */
    val propagateSystemWindowInsets = Runnable {
        // The loop runs over a copy, so a listener may add or remove listeners while it is being
        // called.
        for (listener in insetsListeners.toList()) {
            listener.onInsetsChanged(systemWindowInsets)
        }
    }

    /**
     * For views whose moves change how much of them lies under the system bars: after one moved
     * or resized, the insets are handed out again.
     */
    val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // The propagation is posted, not run at once, so listeners see the insets after the
            // current layout pass has ended.
            post(propagateSystemWindowInsets)
        }
    }

    init {
        // These deprecated layout flags draw content behind the status and navigation bars without
        // hiding the bars.
        @Suppress("DEPRECATION")
        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    fun addInsetsListener(listener: InsetsListener) {
        // Adding the same listener twice keeps one entry, but the listener is still called again
        // with the current insets.
        if (listener !in insetsListeners) {
            insetsListeners.add(listener)
        }
        listener.onInsetsChanged(systemWindowInsets)
    }

    fun removeInsetsListener(listener: InsetsListener) {
        insetsListeners.remove(listener)
    }

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val oldInsets = lastInsets ?: insets.replaceSystemWindowInsets(0, 0, 0, 0)
        lastInsets = insets

        val left = insets.systemWindowInsetLeft
        val top = insets.systemWindowInsetTop
        val right = insets.systemWindowInsetRight
        val bottom = insets.systemWindowInsetBottom
        // When the values are equal, the same Rect object is kept.
        if (systemWindowInsets != Rect(left, top, right, bottom)) {
            systemWindowInsets = Rect(left, top, right, bottom)
        }

        for (listener in insetsListeners.toList()) {
            listener.insetsChanged(left, top, right, bottom, oldInsets, insets)
        }
        propagateSystemWindowInsets.run()

        // Returning super's result leaves the platform's default handling of these insets in
        // place.
        return super.onApplyWindowInsets(insets)
    }
}
