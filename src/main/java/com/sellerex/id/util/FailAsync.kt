/*
 * Awaits a deferred and discards its value; a thrown Exception goes to onError instead of
 * propagating.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <T> CoroutineScope.failAsync(deferred: Deferred<T>, onError: (Exception) -> Unit) {
    try {
        deferred.await()
    } catch (e: Exception) {
        onError(e)
    }
}
