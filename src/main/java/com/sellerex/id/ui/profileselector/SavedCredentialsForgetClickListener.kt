/*
 * Handles a tap on a saved account's forget control: logs an analytics event and asks the fragment
 * to confirm before anything is forgotten.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId

internal class SavedCredentialsForgetClickListener(private val adapter: ProfileSelectorFragment.AccountListAdapter,
                                                  private val account: IdAccount) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Forget saved credentials")
        adapter.fragment.confirmForgetAccount(account)
    }
}
