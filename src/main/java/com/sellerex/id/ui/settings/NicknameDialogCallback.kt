/*
 * Save callback for the nickname dialog: a positive decision with a non-null nickname tracks the
 * click and asks the profile service to update the name, showing any failure through
 * ErrorDisplayer on the fragment's main activity. Other buttons and a null nickname do nothing.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DialogButton
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.util.failUiWith

internal class NicknameDialogCallback(private val clickListener: ChangeNameClickListener) : Function3<EditNicknameDialog, DialogButton, String?, Unit> {
    override fun invoke(popup: EditNicknameDialog, decision: DialogButton, nickname: String?) {
        when (decision) {
            DialogButton.POSITIVE -> {
                nickname?.let {
                    SupercellId.sharedServices.analytics.trackEvent("Edit nickname dialog", "click", "Continue")
                    // The main activity is looked up at save time, not when the dialog was opened.
                    SupercellId.sharedServices.profile.updateProfile(nickname)
                        .failUiWith(UiUtils.toMainActivity(clickListener.fragment), ErrorDisplayer)
                }
            }
            else -> {
            }
        }
    }
}
