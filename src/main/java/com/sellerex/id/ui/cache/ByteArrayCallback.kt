/*
 * Wraps a byte-array lambda in a class that forwards every call unchanged.
 */
package com.sellerex.id.ui.cache

class ByteArrayCallback(private val callback: (ByteArray) -> Unit) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        callback(bytes)
    }
}
