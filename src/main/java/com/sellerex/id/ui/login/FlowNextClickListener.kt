/*
 * Intro page click handler that disables the OK and cancel buttons, then moves the login flow to
 * its next page if the page belongs to one.
 */
package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class FlowNextClickListener(private val page: IntroFragment): View.OnClickListener {
    override fun onClick(v: View) {
        page.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        page.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
        page.loginFlowFragment?.showNextPage()
    }
}
