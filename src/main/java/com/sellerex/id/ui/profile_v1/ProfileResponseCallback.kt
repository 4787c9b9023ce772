/*
 * Stores the received subscriptions on the fragment through setSubscriptions, and only after that
 * calls refreshSubscriptions.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.refreshSubscriptions
import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.setSubscriptions

internal class ProfileResponseCallback(val fragment: ProfileV1SettingsFragment) : (IdSubscriptions) -> Unit {
    override fun invoke(response: IdSubscriptions) {
        fragment.setSubscriptions(response)
        fragment.refreshSubscriptions()
    }
}
