/*
 * Handles the answer to the save-changes prompt: Save logs an analytics event, saves the picture
 * and goes back; the negative answer goes back without saving; any other button does nothing.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DialogButton
import com.sellerex.id.ui.OkCancelPromptFragment
import com.sellerex.id.ui.toMainActivity

internal class SaveChangesDecisionHandler(
        private val dialog: OkCancelPromptFragment,
        private val fragment: ProfilePicEditorFragment
) : Function2<OkCancelPromptFragment, DialogButton, Unit>
{
    override fun invoke(prompt: OkCancelPromptFragment, result: DialogButton) {
        when (result) {
            DialogButton.POSITIVE -> {
                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Save Changes Dialog", "click", "Save")
                ProfilePicEditorFragment.saveProfilePic(fragment)
                // Navigation goes through the stored dialog, not through the passed prompt or the
                // editor fragment.
                dialog.toMainActivity()?.handleBack()
            }

            DialogButton.NEGATIVE -> {
                dialog.toMainActivity()?.handleBack()
            }

            else -> {}
        }
    }
}
