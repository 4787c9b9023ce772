/*
 * Posted runnable that asks the login flow fragment to clear focus from EditText views.
 */
package com.sellerex.id.ui.login

internal class ClearEmailFocusRunnable(private val focusHandler: EmailFocusChangeListener) : Runnable {
    override fun run() {
        focusHandler.emailPage.loginFlowFragment?.clearFocusIn(EditTextFilter)
    }
}
