/*
 * Adapts getTitleKey into a function object mapping tab indices to title keys.
 */
package com.sellerex.id.ui.register

internal object TitleKeyGetter : (Int) -> String? {
    override fun invoke(index: Int): String? = getTitleKey(index)
}
