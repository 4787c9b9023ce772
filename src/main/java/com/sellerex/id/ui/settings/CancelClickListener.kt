/*
 * Handles the Cancel tap in the nickname dialog: logs it, disables the button, reports a negative
 * result with no nickname to onNicknameSaved, then animates the dialog away.
 */
package com.sellerex.id.ui.settings

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DialogButton
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class CancelClickListener(private val dialog: EditNicknameDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Change nickname popup", "click", "Cancel")

        dialog.view!!.findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).isEnabled = false
        dialog.onNicknameSaved?.invoke(dialog, DialogButton.NEGATIVE, null)
        dialog.dismissWithAnimation()
    }
}
