/*
 * Routes the result of a coroutine Deferred to a success or a failure callback, but only for the
 * promise bound most recently. Each bindPromise call replaces the stored promise, so earlier
 * promises that finish later are ignored.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class PromiseCallbacks<V>(private val onSuccess: (V) -> Unit, private val onFail: (Exception) -> Unit) {

    private var promise: Deferred<V>? = null

    fun startDelayed(delayMillis: Long, block: () -> Deferred<V>) {
        // Binding happens at once, so a bind made during the delay already supersedes this one.
        bindPromise(GlobalScope.async { delay(delayMillis); block().await() })
    }

    fun bindPromise(promise: Deferred<V>) {
        this.promise = promise
        promise.subscribeUiWith(this, { callbacks, value ->

                //discard result if another promise is assigned
            if (promise == callbacks.promise) {
                callbacks.onSuccess(value)
            }
        }, { callbacks, e ->

            //discard result if another promise is assigned
            if (promise == callbacks.promise) {
                callbacks.onFail(e)
            }
        })
    }
}
