package com.sellerex.id.util

// Ignores its argument and builds a map from the captured pairs.
internal class PairsToMapFunction(private val text: String, private val pairs: Array<out Pair<*, *>>) : (Int) -> Map<*, *> {
    override fun invoke(index: Int): Map<*, *> {
        // If a key repeats, the later pair's value wins.
        return mapOf(*pairs)
    }
}
