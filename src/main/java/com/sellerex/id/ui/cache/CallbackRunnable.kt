/*
 * Adapts a string callback and its fixed value into a Runnable for a Handler.
 */
package com.sellerex.id.ui.cache

class CallbackRunnable(private val callback: (String) -> Unit, private val key: String?, private val value: String) : Runnable {
    override fun run() {
        callback(value)
    }
}
