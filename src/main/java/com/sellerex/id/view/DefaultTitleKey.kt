/*
 * Returns null for every position. As an object, it holds no state.
 */
package com.sellerex.id.view

/**
 * SubPageTabLayout's title keys until one is set: no key, so a tab gets no title.
 */
internal object DefaultTitleKey : (Int) -> String? {
    override fun invoke(position: Int): String? = null
}
