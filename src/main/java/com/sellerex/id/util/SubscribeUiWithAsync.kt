/*
 * Awaits a deferred and reports to a weakly held target: onSuccess with the result or onFailure
 * with the exception, then onFinally. Reachability is checked again before each callback, so a
 * cleared target skips the rest.
 */
package com.sellerex.id.util

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <T, U: Any> CoroutineScope.subscribeUiWithAsync(
    deferred: Deferred<T>,
    target: WeakReference<U>,
    onSuccess: (U, T) -> Unit,
    onFailure: (U, Exception) -> Unit,
    onFinally: ((U) -> Unit)?
) {
    try {
        val result = deferred.await()
        // An exception thrown inside onSuccess is caught below and goes to onFailure.
        target.get()?.let { strongRef -> onSuccess(strongRef, result) }
    } catch (e: Exception) {
        target.get()?.let { strongRef -> onFailure(strongRef, e) }
    }
    target.get()?.let { strongRef -> onFinally?.invoke(strongRef) }
}
