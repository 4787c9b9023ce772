/*
 * Click handler for the footer's log-in-with-another-ID button. It records an analytics event,
 * then pushes a back stack entry onto the main activity: the maintenance screen while MainActivity
 * is in maintenance mode, otherwise the login flow. When the fragment has no main activity,
 * nothing is pushed.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.MaintenanceModeFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.mainActivity

internal class LoginWithOtherIdClickListener(private val adapter: ProfileSelectorFragment.AccountListAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", eventLabel = "Log in with other ID")

        adapter.fragment.mainActivity()?.push(
                if (adapter.fragment.mainActivity() != null && MainActivity.isMaintenanceMode)
                    MaintenanceModeFragment.BackStackEntry()
                else
                    LoginFlowFragment.BackStackEntry()
        )
    }
}
