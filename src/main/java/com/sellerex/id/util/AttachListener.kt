/*
 * Registers itself as an insets listener on the view's RootFrameLayout when the view attaches, and
 * unregisters and drops that layout on detach, so rootFrameLayout is null whenever the view is
 * detached.
 */
package com.sellerex.id.util

import android.view.View
import com.sellerex.id.view.RootFrameLayout

internal abstract class AttachListener : View.OnAttachStateChangeListener, RootFrameLayout.InsetsListener {
    protected var rootFrameLayout: RootFrameLayout? = null

    override fun onViewDetachedFromWindow(v: View) {
        rootFrameLayout?.removeInsetsListener(this)
        rootFrameLayout = null
    }

    override fun onViewAttachedToWindow(v: View) {
        rootFrameLayout = v.getRootFrameLayout()
        rootFrameLayout?.addInsetsListener(this)
    }
}
