/*
 * Returns the deferred's result, or, if awaiting it throws, whatever onError builds from the
 * exception, so failures become fallback values.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <T> CoroutineScope.mapFailAsync(
    deferred: Deferred<T>, onError: (Exception) -> T
): T {
    return try {
        deferred.await()
    } catch (e: Exception) {
        onError(e)
    }
}
