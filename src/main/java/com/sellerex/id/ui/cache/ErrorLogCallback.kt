/*
 * Turns any exception into a null result for a nullable byte-array callback.
 */
package com.sellerex.id.ui.cache

import android.util.Log

class ErrorLogCallback(private val callback: (ByteArray?) -> Unit) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        Log.getStackTraceString(exception)
        callback(null)
    }
}
