/*
 * A function object that passes each value, together with the target, to callback; once the weak
 * reference is cleared, calls do nothing.
 */
package com.sellerex.id.util

import java.lang.ref.WeakReference

class WeakSuccessCallback<T : Any, V>(
    private val target: WeakReference<T>,
    private val callback: (T, V) -> Unit
): (V) -> Unit {

    override fun invoke(value: V) {
        target.get()?.let { strongRef ->
            callback(strongRef, value)
        }

    }
}
