/*
 * Handles the change-name button: when the current profile allows renaming it tracks the click and
 * opens EditNicknameDialog seeded with the current name, otherwise it shows an error message key.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils

internal class ChangeNameClickListener(val fragment: GeneralSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // A missing profile takes the else branch, so the user sees the cannot_change_nickname
        // error rather than the dialog.
        val profile = SupercellId.sharedServices.profile.value?.resolveProfile()
        val profileName: String?
        if (profile != null && profile.isNameChangeAllowed()) {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Change name")
            val mainActivity = UiUtils.toMainActivity(fragment)
            if (mainActivity != null) {
                profileName = profile.name
                val dialog = EditNicknameDialog()
                // A null name leaves the dialog without arguments.
                if (profileName != null) {
                    val bundle = Bundle()
                    bundle.putString("currentNicknameKey", profileName)
                    dialog.arguments = bundle
                }
                mainActivity.showDialogFragment(dialog)
                // NicknameDialogCallback reaches back through this listener to its fragment when
                // it needs to show an error.
                dialog.onNicknameSaved = NicknameDialogCallback(this)
            }
        } else {
            val mainActivity = UiUtils.toMainActivity(fragment)
            if (mainActivity != null) mainActivity.showErrorMessage("cannot_change_nickname")
        }
    }
}
