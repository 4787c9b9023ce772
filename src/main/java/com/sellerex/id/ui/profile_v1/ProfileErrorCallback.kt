/*
 * On error, it first calls syncSubscriptionState on the fragment, then shows the exception through
 * the main activity if one is attached.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.syncSubscriptionState

internal class ProfileErrorCallback(val fragment: ProfileV1SettingsFragment) : (Exception) -> Unit {
    override fun invoke(err: Exception) {
        fragment.syncSubscriptionState()
        fragment.mainActivity?.showError(err)
    }
}
