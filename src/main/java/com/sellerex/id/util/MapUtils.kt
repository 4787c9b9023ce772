package com.sellerex.id.util

/**
 * A null map returns the receiver unchanged. On duplicate keys, values from the argument win.
 */
fun <K, V> Map<K, V>.plusOptional(map: Map<K, V>?): Map<K, V> =
        map?.let { plus(it) } ?: this

// Builds a map from the pairs whose value is not null
fun <K, V : Any> mapOfNonNullValues(vararg pairs: Pair<K, V?>): Map<K, V> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
