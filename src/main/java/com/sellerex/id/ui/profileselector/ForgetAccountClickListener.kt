/*
 * Click handler for a profile row's delete button. It records a Saved Credentials analytics event,
 * then asks the adapter's fragment to confirm forgetting the account this listener was built with.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId

internal class ForgetAccountClickListener(private val adapter: ProfileSelectorFragment.AccountListAdapter, private val account: IdAccount) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", eventLabel = "Forget saved credentials")
        adapter.fragment.confirmForgetAccount(account)
    }
}
