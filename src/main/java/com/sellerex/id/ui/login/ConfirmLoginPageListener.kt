/*
 * Confirm handler for the login confirmation page: it disables the OK and cancel buttons so the
 * login cannot be confirmed twice, then hands the fragment to confirmLogin.
 */
package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ConfirmLoginPageListener(private val loginFragment: LoginConfirmFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        loginFragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        loginFragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        confirmLogin(loginFragment)
    }
}
