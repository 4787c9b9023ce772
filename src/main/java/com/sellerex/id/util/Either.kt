/*
 * Holds one of two values; left and right return the stored value only on the matching side,
 * otherwise null.
 */
package com.sellerex.id.util

sealed class Either<out A, out B> {
    class Left<A>(val value: A) : Either<A, Nothing>()

    class Right<B>(val value: B) : Either<Nothing, B>()

    val left: A? get() {
        return (this as? Left<A>)?.value
    }

    val right: B? get() {
        return (this as? Right<B>)?.value
    }
}
