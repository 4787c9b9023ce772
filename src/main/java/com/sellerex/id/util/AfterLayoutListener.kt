/*
 * Runs a block once, after the next layout change of the view, by posting it to the view's message
 * queue.
 */
package com.sellerex.id.util

import android.view.View

class AfterLayoutListener internal constructor(
    private val view: View,
    private val block: () -> Unit
): View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // The listener removes itself first, so later layouts never run the block again.
        view.removeOnLayoutChangeListener(this)
        view.post(InvokeBlockRunnable(block))
    }
}
