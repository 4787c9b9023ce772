/*
 * Runnable that asks a ViewGroup to take focus; it is posted after the view is created.
 */
package com.sellerex.id.ui

import android.view.ViewGroup

internal class FocusRequester(private val group: ViewGroup) : Runnable {
    override fun run() {
        group.requestFocus()
    }
}
