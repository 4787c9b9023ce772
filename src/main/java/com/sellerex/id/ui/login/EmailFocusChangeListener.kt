/*
 * Focus listener for the email field that keeps the field visible when focused and clears EditText
 * focus when it loses focus.
 */
package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.util.ViewUtils

internal class EmailFocusChangeListener(val emailPage: LoginEnterEmailFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            ViewUtils.smoothScrollKeepingVisible(emailPage.requireView().findViewById(R.id.loginEnterEmailScrollView), v)
        } else {
            // Posting defers the clearing until the current focus change has finished.
            v.post(ClearEmailFocusRunnable(this))
        }
    }
}
