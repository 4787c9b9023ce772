/*
 * Stateless function object that calls refreshSubscriptions on whichever settings fragment it is
 * given.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.refreshSubscriptions

internal object ProfileRefresher : (ProfileV1SettingsFragment) -> Unit {
    override fun invoke(fragment: ProfileV1SettingsFragment) {
        fragment.refreshSubscriptions()
    }
}
