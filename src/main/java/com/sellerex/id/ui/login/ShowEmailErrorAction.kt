/*
 * Failure callback for the email page that shows the exception through the main activity.
 */
package com.sellerex.id.ui.login

import com.sellerex.id.ui.UiUtils

internal object ShowEmailErrorAction : (LoginEnterEmailFragment, Exception) -> Unit {
    override fun invoke(fragment: LoginEnterEmailFragment, e: Exception) {
        UiUtils.toMainActivity(fragment)?.showError(e)
    }
}
