/*
 * Adapts the fragment's setSubscriptions extension into a two-argument function value that takes a
 * fragment and a subscriptions response.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.setSubscriptions

private object ProfileReceiver : Function2<ProfileV1SettingsFragment, IdSubscriptions, Unit> {

    override fun invoke(fragment: ProfileV1SettingsFragment, response: IdSubscriptions) {
        fragment.setSubscriptions(response)
    }
}
