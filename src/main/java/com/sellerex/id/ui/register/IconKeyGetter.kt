/*
 * Adapts getIconKey into a function object mapping tab indices to icon keys.
 */
package com.sellerex.id.ui.register

internal object IconKeyGetter : (Int) -> String? {
    override fun invoke(index: Int): String? = getIconKey(index)
}
