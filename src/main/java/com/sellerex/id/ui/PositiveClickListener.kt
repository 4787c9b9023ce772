/*
 * Handles the OK tap of an OkCancelPromptFragment: disables the button against repeat taps,
 * reports POSITIVE to the optional callback, then dismisses with animation.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class PositiveClickListener(private val owner: OkCancelPromptFragment) : View.OnClickListener {
    override fun onClick(view: View) {

        val button = owner.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
        button.isEnabled = false

        owner.callback?.invoke(owner, DialogButton.POSITIVE)
        owner.dismissWithAnimation()
    }
}
