package com.sellerex.id.ui.faq

/**
 * Orders triples only by their first value, here the FAQ position number.
 */
class PositionComparator<T : Comparable<T>> : Comparator<Triple<T, String, String>> {
    override fun compare(o1: Triple<T, String, String>, o2: Triple<T, String, String>): Int {
        return compareValues(o1.first, o2.first)
    }
}
