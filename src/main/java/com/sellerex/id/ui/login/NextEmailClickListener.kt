/*
 * OK handler of the email page. It disables both buttons, then calls submitEmail, an extension
 * reached through the LoginEnterEmailFragment companion scope. requireView throws if the page has
 * no view.
 */
package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class NextEmailClickListener(private val emailPage: LoginEnterEmailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both buttons stay disabled until the request ends in an error dialog, whose dismissal
        // re-enables them (onDismissed), or the flow moves on.
        emailPage.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        emailPage.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        with(LoginEnterEmailFragment) { emailPage.submitEmail() }
    }
}
