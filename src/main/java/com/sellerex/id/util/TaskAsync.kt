/*
 * Runs block directly in the calling coroutine and returns its result.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.taskAsync(block: () -> T): T {
    return block()
}
