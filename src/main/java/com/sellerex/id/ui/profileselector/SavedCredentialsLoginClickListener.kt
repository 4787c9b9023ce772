/*
 * Handles a tap on a saved account: logs the click, then either signs in with the stored token and
 * dismisses the UI, or reports an expired login and routes elsewhere.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.MaintenanceModeFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.ui.login.LoginFlowFragment

internal class SavedCredentialsLoginClickListener(private val adapter: ProfileSelectorFragment.AccountListAdapter,
                                                 private val account: IdAccount) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Login with saved credentials")

        // Login goes ahead only when no error is stored and a token exists; an empty token counts
        // as expired.
        if (account.error.isNullOrEmpty() && account.scidToken.isNotEmpty()) {
            SupercellId.loadAccount(account.email, account.phone, account.scidToken, true)
            SupercellId.dismiss()
        } else {
            adapter.fragment.toMainActivity()?.showErrorMessage("login_expired")
            // Maintenance mode takes precedence over the login flow, which gets the account's
            // email and phone prefilled.
            adapter.fragment.toMainActivity()?.push(
                if (adapter.fragment.toMainActivity() != null && MainActivity.isMaintenanceMode) MaintenanceModeFragment.BackStackEntry()
                else LoginFlowFragment.BackStackEntry(preFillEmail = account.email, preFillPhone = account.phone)
            )
        }
    }
}
