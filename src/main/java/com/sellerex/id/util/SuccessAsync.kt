/*
 * Awaits a deferred and passes its result to callback; exceptions from the await or the callback
 * are swallowed.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <T> CoroutineScope.successAsync(deferred: Deferred<T>, callback: (T) -> Unit) {
    try {
        callback(deferred.await())
    } catch (e: Exception) {
        // Failures are ignored here
    }
}
