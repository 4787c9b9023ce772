/*
 * Adapts getIconDisabledKey into a function object mapping tab indices to disabled-icon keys.
 */
package com.sellerex.id.ui.register

internal object IconDisabledKeyGetter : (Int) -> String? {
    override fun invoke(index: Int): String? = getIconDisabledKey(index)
}
