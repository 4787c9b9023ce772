/*
 * An (Exception) -> Unit, so it fits failAsync's onError; it passes the exception and the target
 * to callback only while the weakly held target is still reachable.
 */
package com.sellerex.id.util

import java.lang.ref.WeakReference

class WeakFailCallback<T : Any>(
    private val target: WeakReference<T>,
    private val callback: (T, Exception) -> Unit
) : (Exception) -> Unit {
    override fun invoke(value: Exception) {
        target.get()?.let { strongRef ->
            callback(strongRef, value)
        }
    }
}
