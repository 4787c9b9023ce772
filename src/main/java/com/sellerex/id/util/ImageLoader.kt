/*
 * Loads values by key through a supplied fetch function and keeps the results in a softly
 * referenced cache. Requests for a key whose fetch is still pending are queued rather than fetched
 * again. When the fetch completes, every queued callback is called on the main thread.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class ImageLoader<T : Any>(private val getData: (sourceId: String, (T) -> Unit) -> Unit) {
    private val pendingImageCallbacks = mutableMapOf<String, MutableList<(T) -> Unit>>()

    private val imageCache = ConcurrentHashMap<String, SoftReference<T>>()

    fun load(assetSource: String, callback: (T) -> Unit) {
        val cachedImage = imageCache[assetSource]?.get()

        // A cache hit calls back at once on the caller's thread. A soft reference cleared by the
        // garbage collector counts as a miss.
        if (cachedImage != null) {
            callback(cachedImage)
        } else {
            synchronized(pendingImageCallbacks) {
                if (pendingImageCallbacks.containsKey(assetSource)) {
                    pendingImageCallbacks[assetSource]?.add(callback)
                } else {
                    val weakRef = WeakReference(imageCache)

                    pendingImageCallbacks[assetSource] = mutableListOf(callback)

                    // getData runs while the lock is held. If it calls back synchronously on the
                    // main thread, notifyWaiters re-enters the same monitor, which Java allows.
                    getData(assetSource) { asset ->
                        weakRef.get()?.set(assetSource, SoftReference(asset))

                        runOnMainThread {
                            notifyWaiters(this, assetSource, asset)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private fun <T : Any> notifyWaiters(imageLoader: ImageLoader<T>, assetSource: String, asset: T) {
            synchronized(imageLoader.pendingImageCallbacks) {
                imageLoader.pendingImageCallbacks[assetSource]?.forEach {
                    it(asset)
                }

                // Removing the entry lets a later miss for this key start a fresh fetch.
                imageLoader.pendingImageCallbacks.remove(assetSource)
            }
        }
    }
}
