/*
 * Handles the OK tap of an OkPromptFragment: disables the button, invokes the optional callback,
 * then starts the animated dismissal after the callback returns.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class OkButtonClickListener(private val owner: OkPromptFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val button = owner.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
        button.isEnabled = false

        owner.callback?.invoke(owner)
        owner.dismissWithAnimation()
    }
}
