/*
 * Single-value form of SoftCache. fetch runs on the first get, and again only after the value has
 * been reclaimed. Access is not synchronized.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference

public class SoftCachedValue<T>(private val fetch: () -> T) {
    private var cachedValue: SoftReference<T>? = null

    /**
     * Calls fetch again whenever the GC has cleared the soft reference.
     */
    public fun get(): T {
        return cachedValue
            ?.get()
            ?: fetch().also {
                cachedValue = SoftReference(it)
            }
    }
}
