/*
 * Binds one string to a callback so it can run later without arguments.
 */
package com.sellerex.id.ui.cache

internal class CallbackInvoker(private val callback: (String) -> Unit, private val value: String) :
    () -> Unit {
    override fun invoke() {
        callback(value)
    }
}
