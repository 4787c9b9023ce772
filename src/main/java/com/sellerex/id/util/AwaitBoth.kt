package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <T, U> CoroutineScope.awaitBoth(
    first: Deferred<T>, second: Deferred<U>
): Pair<T, U> {
    // The first is awaited first. If it throws, second is never awaited.
    return first.await() to second.await()
}
