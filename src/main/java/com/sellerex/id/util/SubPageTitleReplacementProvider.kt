/*
 * A function from tab index to title replacements, built from pairs given at construction.
 */
package com.sellerex.id.util

internal class SubPageTitleReplacementProvider(private val titleKey: String, private val replacements: Array<out Pair<String, String>>) : Function1<Int, Map<String, String>> {

    /**
     * The same replacements are returned for every tab index.
     */
    override fun invoke(index: Int): Map<String, String> {
        // A new map is built on each call. When two pairs share a key, the later one wins.
        return replacements.toMap()
    }
}
