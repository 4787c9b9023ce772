/*
 * Returns a new ConfirmationPageFragment each time the factory is invoked.
 */
package com.sellerex.id.ui.register

internal object ConfirmationPageFactory : () -> RegisterPageFragment {
    override fun invoke(): RegisterPageFragment {
        return ConfirmationPageFragment()
    }
}
