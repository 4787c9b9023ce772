package com.sellerex.id.util

/**
 * Returns a copy; the receiver is left unchanged.
 */
internal fun <T> ArrayList<T>.plus(elem: T): ArrayList<T> {
    val array = ArrayList(this)
    array.add(elem)
    return array
}

// Always drops a single element, whatever the argument.
internal fun <T> ArrayList<T>.dropLast(idx: Int): ArrayList<T> {
    // The cast selects the standard library dropLast instead of this extension.
    val list = (this as List<T>).dropLast(1)
    return list as? ArrayList<T> ?: ArrayList(list)
}
