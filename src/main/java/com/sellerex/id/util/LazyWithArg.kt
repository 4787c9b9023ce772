/*
 * Builds a value once from the first argument passed to get and returns that cached value after
 * that.
 */
package com.sellerex.id.util

open class LazyWithArg<T, A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile private var value: T? = null

    operator fun get(arg: A): T {
        return value ?: synchronized(this) {
            // Later arguments are ignored, and creator is cleared so that whatever it captured can
            // be collected.
            value ?: creator!!.invoke(arg).also {
                value = it
                creator = null
            }
        }
    }
}
