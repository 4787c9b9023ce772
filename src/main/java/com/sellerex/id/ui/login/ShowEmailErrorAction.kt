package com.sellerex.id.ui.login

import com.sellerex.id.ui.UiUtils

internal object ShowEmailErrorAction : (LoginEnterEmailFragment, Exception) -> Unit {
    /**
     * Shows checkEmail failures, and does nothing when toMainActivity returns null.
     */
    override fun invoke(p1: LoginEnterEmailFragment, e: Exception) {
        UiUtils.toMainActivity(p1)?.showError(e)
    }
}
