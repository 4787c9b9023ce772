/*
 * Click handler for one saved account row in the profile selector. Every tap is reported to
 * analytics. The tap then either loads the account from its saved token and closes the UI, or
 * falls back to a fresh sign-in. The adapter is held only to reach its fragment and, through it,
 * the main activity.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.MaintenanceModeFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.ui.login.LoginFlowFragment

internal class ProfileRowLoginClickListener(private val adapter: ProfileSelectorFragment.AccountListAdapter,
                                                    private val account: IdAccount) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Login with saved credentials")

        // Logs in with the saved token only when the account has no error and its token is
        // non-empty.
        if (account.error.isNullOrEmpty() && account.scidToken.isNotEmpty()) {
            SupercellId.loadAccount(account.email, account.phone, account.scidToken, true)
            SupercellId.dismiss()
        } else {
            // Otherwise shows the expired-login error and pushes the maintenance screen in
            // maintenance mode, or else the login flow prefilled with this account's email and
            // phone.
            adapter.fragment.toMainActivity()?.showErrorMessage("login_expired")
            // Example: an account with an empty token outside maintenance mode opens
            // LoginFlowFragment with its email and phone filled in.
            adapter.fragment.toMainActivity()?.push(
                if (adapter.fragment.toMainActivity() != null && MainActivity.isMaintenanceMode) MaintenanceModeFragment.BackStackEntry()
                else LoginFlowFragment.BackStackEntry(preFillEmail = account.email, preFillPhone = account.phone)
            )
        }
    }
}
