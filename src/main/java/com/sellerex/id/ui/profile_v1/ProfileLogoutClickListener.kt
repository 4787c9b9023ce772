/*
 * Logs a Log out click event, then asks the activity to show a confirmation dialog built from four
 * localization keys for the heading, description, confirm and cancel. Nothing is shown unless the
 * activity is a MainActivity, and this handler only shows the dialog.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DialogFactory
import com.sellerex.id.ui.MainActivity

internal class ProfileLogoutClickListener(val fragment: ProfileV1SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Log out")
        (fragment.activity as? MainActivity)?.showDialogFragment(DialogFactory.builder.createConfirmDialog(
                "account_confirm_heading",
                "account_confirm_description",
                "account_confirm_btn_confirm",
                "account_confirm_btn_cancel"))
    }
}
