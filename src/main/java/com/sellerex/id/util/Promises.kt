/*
 * Callback helpers over kotlinx.coroutines Deferred values. Each call that registers a callback
 * launches its own GlobalScope coroutine, which waits on the Deferred through a suspend helper
 * such as successAsync or subscribeUiWithAsync and then runs the callback. The caller never
 * blocks. Several callbacks on one Deferred run in separate coroutines, with no fixed order
 * between them.
 */
package com.sellerex.id.util

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Callbacks on a Deferred. The plain forms run the callback on a background thread, the Ui forms
 * on the main thread. Each returns the Deferred it was given, so calls can be chained.
 */
fun <T> Deferred<T>.successWith(callback: (T) -> Unit): Deferred<T> = also {
    // GlobalScope ties the wait to no lifecycle, so it lasts until the Deferred completes.
    GlobalScope.launch(Dispatchers.Default) { successAsync(it, callback) }
}

fun <T> Deferred<T>.failWith(onError: (Exception) -> Unit): Deferred<T> = also {
    GlobalScope.launch(Dispatchers.Default) { failAsync(it, onError) }
}

fun <T> Deferred<T>.successUiWith(callback: (T) -> Unit): Deferred<T> = also {
    GlobalScope.launch(Dispatchers.Main) { successUiAsync(it, callback) }
}

fun <T> Deferred<T>.failUiWith(onError: (Exception) -> Unit): Deferred<T> = also {
    GlobalScope.launch(Dispatchers.Main) { failUiAsync(it, onError) }
}

/**
 * The target is held weakly: once it is collected, no callback runs.
 */
fun <T, U : Any> Deferred<T>.subscribeUiWith(
    target: U,
    onSuccess: (U, T) -> Unit,
    onFailure: (U, Exception) -> Unit,
    onFinally: ((U) -> Unit)? = null
): Deferred<T> = also {
    // Only the weak reference goes into the coroutine, so a Deferred that is still pending does
    // not keep the target alive.
    val reference = WeakReference(target)
    GlobalScope.launch(Dispatchers.Main) { subscribeUiWithAsync(it, reference, onSuccess, onFailure, onFinally) }
}

/**
 * The empty failure handler means that failures are ignored.
 */
fun <T, U : Any> Deferred<T>.successUiWith(target: U, callback: (U, T) -> Unit): Deferred<T> =
    subscribeUiWith(target, callback, { _, _ -> })

/**
 * A null target registers nothing and returns the Deferred unchanged.
 */
fun <T, U : Any> Deferred<T>.failUiWith(target: U?, onError: (U, Exception) -> Unit): Deferred<T> =
    if (target == null) this else subscribeUiWith(target, { _, _ -> }, onError)

/**
 * A failure becomes the value that onError gives.
 */
fun <T> Deferred<T>.mapFail(onError: (Exception) -> T): Deferred<T> =
    GlobalScope.async { mapFailAsync(this@mapFail, onError) }

/**
 * Runs the task on a background thread.
 */
fun <T> async(task: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.Default) { taskAsync(task) }

/**
 * Queues the block on the main thread, also when called from it.
 */
fun runAsync(block: () -> Unit) {
    // A new main-looper Handler is made on each call. The block runs on a later pass of the main
    // loop, never inside this call.
    Handler(Looper.getMainLooper()).post(block)
}
