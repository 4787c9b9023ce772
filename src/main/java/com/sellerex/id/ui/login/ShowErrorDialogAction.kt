package com.sellerex.id.ui.login

import com.sellerex.id.ui.UiUtils

/**
 * Behaves like ShowFragmentErrorAction and does nothing when toMainActivity returns null.
 */
internal object ShowErrorDialogAction : (LoginConfirmFragment, Exception) -> Unit {
    override fun invoke(p1: LoginConfirmFragment, e: Exception) {
        UiUtils.toMainActivity(p1)?.showError(e)
    }
}
