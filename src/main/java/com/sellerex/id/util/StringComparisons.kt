/*
 * Orders non-empty strings before null or empty ones and otherwise returns 0, ignoring the text
 * itself.
 */
package com.sellerex.id.util

internal fun compareNullableStrings(a: String?, b: String?): Int {
    val aEmpty = a.isNullOrEmpty()
    val bEmpty = b.isNullOrEmpty()
    return when {
        !aEmpty && bEmpty -> -1
        aEmpty && !bEmpty -> 1
        else -> 0
    }
}
