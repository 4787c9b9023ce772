/*
 * Callback for the confirm step that ignores its value and advances the parent login flow, if
 * there is one.
 */
package com.sellerex.id.ui.login

internal object ContinueFlowAction : ((LoginConfirmFragment, String) -> Unit) {
    override fun invoke(confirmFragment: LoginConfirmFragment, value: String) {
        confirmFragment.loginFlowFragment?.showNextPage()
    }

}
