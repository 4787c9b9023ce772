/*
 * Awaits each deferred in the collection's iteration order and collects the results, stopping at
 * the first exception, which propagates.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <T> CoroutineScope.awaitAllCollection(items: Collection<Deferred<T>>): List<T> {
    return items.map { deferred ->
        deferred.await()
    }
}
