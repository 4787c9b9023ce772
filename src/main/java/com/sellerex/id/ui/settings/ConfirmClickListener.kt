/*
 * Handles the Continue tap in the nickname dialog. The trimmed text is either shown as a
 * validation error, which leaves the dialog open, or passed on as a positive result before the
 * dialog closes.
 */
package com.sellerex.id.ui.settings

import android.view.View
import android.widget.EditText
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DialogButton
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ConfirmClickListener(private val dialog: EditNicknameDialog, private val originalNickname: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        val nickname = dialog.view!!.findViewById<EditText>(R.id.nickname_edit_text).text.toString().trim()
        // Trimmed input equal to the original, e.g. " Bob " against "Bob", does nothing, not even
        // analytics; a null original never matches.
        if (nickname == originalNickname) {
            return
        }

        SupercellId.sharedServices.analytics.trackEvent("Change nickname popup", "click", "Continue")

        val error = ProfileUtils.validateProfileName(nickname)
        if (error != null) {
            dialog.toMainActivity()?.showError(error)
        } else {
            dialog.view!!.findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).isEnabled = false
            dialog.onNicknameSaved?.invoke(dialog, DialogButton.POSITIVE, nickname)
            dialog.dismissWithAnimation()
        }
    }
}
