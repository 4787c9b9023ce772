/*
 * Handles the error dialog's OK tap by disabling the button so further taps do nothing, then
 * dismissing the dialog with animation.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ErrorOkClickListener(private val owner: ErrorDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val button = owner.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
        button.isEnabled = false

        owner.dismissWithAnimation()
    }
}
