/*
 * Chains work onto a Deferred without blocking by starting a GlobalScope coroutine that awaits the
 * source; a failed source makes the chained Deferred fail too.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

internal infix fun <T, R> Deferred<T>.then(block: (T) -> R): Deferred<R> {
    return GlobalScope.async { block(this@then.await()) }
}

internal fun <T, R> Deferred<T>.thenAsync(block: (T) -> Deferred<R>): Deferred<R> {
    // Awaits the inner Deferred as well, so the result is flattened instead of nested.
    return GlobalScope.async { block(this@thenAsync.await()).await() }
}
