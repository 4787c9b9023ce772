/*
 * Wraps a Kotlin block as a Runnable so it can be posted.
 */
package com.sellerex.id.util

internal class InvokeBlockRunnable(
    private val block: () -> Unit
): Runnable {
    override fun run() {
        block()
    }
}
