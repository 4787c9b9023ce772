/*
 * Creates an InsetsListener that reaches the activity through this factory.
 */
package com.sellerex.id.ui

internal class InsetsListenerFactory(val activity: MainActivity) : () -> Any? {
    override fun invoke(): Any = InsetsListener(this)
}
