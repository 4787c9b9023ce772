/*
 * Function object that builds a new email tab fragment on each call.
 */
package com.sellerex.id.ui.login

internal object CreateEmailTabFactory : () -> BaseLoginFragment {
    override fun invoke(): BaseLoginFragment {
        return EmailTabFragment()
    }
}
