/*
 * Supplies a new BackdropDrawable for the activity on each invocation.
 */
package com.sellerex.id.ui

import com.sellerex.id.shadow.BackdropDrawable

internal class ControllerFactory(private val activity: MainActivity) : () -> Any? {
    override fun invoke(): Any = BackdropDrawable(activity)
}
