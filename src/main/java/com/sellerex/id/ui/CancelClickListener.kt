/*
 * Handles the cancel tap of an OkCancelPromptFragment: disables the button against repeat taps,
 * reports NEGATIVE to the optional callback, then dismisses with animation.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class CancelClickListener(private val owner: OkCancelPromptFragment) : View.OnClickListener {
    override fun onClick(view: View) {

        val button = owner.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)
        button.isEnabled = false

        owner.callback?.invoke(owner, DialogButton.NEGATIVE)
        owner.dismissWithAnimation()
    }
}
