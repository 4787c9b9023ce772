package com.sellerex.id.ui.login

import com.sellerex.id.SupercellId

internal class RememberEmailLoginAction(private val email: String, private val remember: Boolean) : (LoginEnterEmailFragment, Boolean) -> Unit {
    override fun invoke(loginFragment: LoginEnterEmailFragment, isScUser: Boolean) {
        // The remember choice feeds both the pending login and rememberMe. Both are set before
        // the next page is shown.
        SupercellId.setPendingLoginWithEmail(email, remember)
        SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection", if (remember) "true" else "false")

        loginFragment.email = email
        loginFragment.rememberMe = remember

        loginFragment.loginFlowFragment?.showNextPage()
    }
}
