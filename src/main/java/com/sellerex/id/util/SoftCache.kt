/*
 * A cache keyed by String that fills itself through the fetch function given at construction.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps each fetched value softly by key, so the GC may drop it; a dropped or missing value is
 * fetched again.
 */
internal class SoftCache<V>(private val fetch: (String) -> V) {
    val cache = ConcurrentHashMap<String, SoftReference<V>>()

    /**
     * A null from fetch is stored, but it reads as a miss, so it is fetched again on the next
     * call.
     */
    fun getOrFetch(key: String): V =
        cache[key]?.get() ?: fetch(key).also { cache[key] = SoftReference(it) }
}
