/*
 * Runs when the user confirms the forget prompt: it logs an analytics event, removes the saved
 * credentials globally, then drops that account's rows from the fragment.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.OkPromptFragment

internal class ForgetAccountConfirmAction(private val fragment: ProfileSelectorFragment,
                                         private val account: IdAccount) : (OkPromptFragment) -> Unit {
    override fun invoke(dialog: OkPromptFragment) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Confirm forget saved credentials")
        SupercellId.forgetAccount(account.supercellId, account.email)
        fragment.forgetAccount(account)
    }
}
