/*
 * Forwards each finished edit of the email field to the page's onEmailChanged, and the other two
 * callbacks do nothing. The with block brings the companion's extensions into scope.
 */
package com.sellerex.id.ui.login

import android.text.Editable
import android.text.TextWatcher

internal class EmailTextWatcher(private val emailPage: LoginEnterEmailFragment) : TextWatcher {
    /**
     * Every edit revalidates, so the tick and the OK dimming follow the typed text.
     */
    override fun afterTextChanged(s: Editable?) {
        with(LoginEnterEmailFragment) { emailPage.onEmailChanged() }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
