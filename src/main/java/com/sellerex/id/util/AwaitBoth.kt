package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <T, U> CoroutineScope.AwaitBoth(
    block1: Deferred<T>, block2: Deferred<U>
): Pair<T, U> {
    // block1 is awaited first. If it throws, block2 is never awaited.
    return block1.await() to block2.await()
}
