/*
 * A single transformation step that callers hand to a store to change its value.
 */
package com.sellerex.id.util

/**
 * One change to an ObservableValue: maps the current value (null when none is held) to the next.
 */
interface CacheUpdate<T> {
    fun apply(value: T?): T?
}
