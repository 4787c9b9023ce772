/*
 * Runs HTTPS reads on the IO dispatcher as Deferred results, passing the stream to a caller's
 * transform; load goes through a SoftCache whose factory does such a read with caching on and
 * decodes a Bitmap.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.TrafficStats
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal object NetworkUtil {
    private val cache = SoftCache<Deferred<Bitmap>> {
        getData(it, true) {
            BitmapFactory.decodeStream(it)
        } then {
            // A stream BitmapFactory cannot decode gives null, which fails the Deferred instead of
            // completing it with null.
            it ?: throw Exception("Invalid bitmap stream")
        }
    }

    fun <R> getData(
            url: String,
            useCaches: Boolean,
            transform: (InputStream) -> R
    ): Deferred<R> {
        return GlobalScope.async(Dispatchers.IO) {
            TrafficStats.setThreadStatsTag(10000)
            // A non-HTTPS URL fails this cast, and that exception, like any I/O error, surfaces
            // when the Deferred is awaited.
            val connection = URL(url).openConnection() as HttpsURLConnection
            connection.useCaches = useCaches
            // use closes the stream once transform returns, so transform must read everything it
            // needs first.
            connection.inputStream.use {
                transform(it)
            }
        }
    }

    fun load(url: String): Deferred<Bitmap> = cache.getOrFetch(url)

    fun clear() {
        cache.cache.clear()
    }
}
