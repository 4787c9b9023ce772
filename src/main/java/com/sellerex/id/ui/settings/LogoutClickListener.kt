/*
 * Log-out handler: tracks the click, then shows a confirmation dialog built from localized text
 * keys through the main activity.
 */
package com.sellerex.id.ui.settings

import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DialogButton
import com.sellerex.id.ui.DialogFactory
import com.sellerex.id.ui.UiUtils

internal class LogoutClickListener(private val fragment: GeneralSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Log out")

        val mainActivity = UiUtils.toMainActivity(fragment)
        // Without a main activity neither the dialog nor the logout happens, though the click has
        // already been tracked.
        if (mainActivity != null) {
            val confirmDialog = DialogFactory.builder.createConfirmDialog(
                "account_confirm_heading",
                "account_confirm_description",
                "account_confirm_btn_confirm",
                "account_confirm_btn_cancel"
            )
            // Only the confirm button logs out.
            confirmDialog.callback = { _, b -> if (b == DialogButton.POSITIVE) SupercellId.logout() }
            mainActivity.showDialogFragment(confirmDialog)
        }
    }
}
