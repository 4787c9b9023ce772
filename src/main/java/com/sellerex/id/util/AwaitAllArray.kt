/*
 * Awaits each deferred in array order and returns their results in that order; the first exception
 * propagates, and later deferreds are not awaited.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <T> CoroutineScope.awaitAllArray(deferreds: Array<Deferred<T>>): List<T> {
    return deferreds.map { deferred ->
        deferred.await()
    }
}
