/*
 * Returns null for every position rather than an empty map. It holds no state.
 */
package com.sellerex.id.view

/**
 * SubPageTabLayout's title replacements until some are set: none.
 */
internal object DefaultTitleReplacements : (Int) -> Map<String, String>? {
    override fun invoke(position: Int): Map<String, String>? = null
}
