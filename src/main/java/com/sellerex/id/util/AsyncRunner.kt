/*
 * Runs a block on the main thread: inline when already there, otherwise posted to the main looper
 * to run later.
 */
package com.sellerex.id.util

import android.os.Handler
import android.os.Looper

fun runOnMainThread(run: () -> Unit) {
    val mainLooper = Looper.getMainLooper()

    if (Looper.myLooper() !== mainLooper) {
        val mainThread = Handler(mainLooper)
        
        mainThread.post { run() }
    } else {
        run()
    }
}
