/*
 * A factory for the profile's second page that returns a new ProfileV1SettingsFragment on each
 * call.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.BaseFragment

/**
 * The second page of the profile: the account settings.
 */
internal object SettingsTabFactory : () -> BaseFragment {
    override fun invoke(): BaseFragment = ProfileV1SettingsFragment()
}
