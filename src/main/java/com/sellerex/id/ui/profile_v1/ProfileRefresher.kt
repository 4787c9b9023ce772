package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.profile_v1.SettingsFragment2.Companion.refreshSubscriptions

/**
 * Function object that makes the given fragment refresh its subscriptions.
 */
internal object ProfileRefresher : (SettingsFragment2) -> Unit {
    override fun invoke(f: SettingsFragment2) {
        f.refreshSubscriptions()
    }
}
