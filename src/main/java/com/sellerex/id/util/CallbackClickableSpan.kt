/*
 * A clickable text span that calls the given callback on every click.
 */
package com.sellerex.id.util

import android.text.style.ClickableSpan
import android.view.View

class CallbackClickableSpan(private val callback: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        callback()
    }
}
