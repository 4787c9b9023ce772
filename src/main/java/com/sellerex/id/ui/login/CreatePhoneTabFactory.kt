/*
 * Function object that builds a new phone tab fragment on each call.
 */
package com.sellerex.id.ui.login

internal object CreatePhoneTabFactory : () -> BaseLoginFragment {
    override fun invoke(): BaseLoginFragment {
        return PhoneTabFragment()
    }
}
