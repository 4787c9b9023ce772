/*
 * Failure callback for the confirmation page that shows the exception through the main activity,
 * if attached.
 */
package com.sellerex.id.ui.login

import com.sellerex.id.ui.UiUtils

internal object ShowFragmentErrorAction : (LoginConfirmFragment, Exception) -> Unit {
    override fun invoke(fragment: LoginConfirmFragment, e: Exception) {
        UiUtils.toMainActivity(fragment)?.showError(e)
    }
}
