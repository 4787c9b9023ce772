/*
 * Wraps a settings fragment as a one-argument function, so each subscription scope passed in is
 * forwarded to the fragment's updateSubscription extension.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.updateSubscription

private class ProfileResponseHandler(
        private val fragment: ProfileV1SettingsFragment,
        private val scopeId: String
) : Function1<IdSubscriptions.Scope, Unit> {

    override fun invoke(scope: IdSubscriptions.Scope) {
        fragment.updateSubscription(scope)
    }
}
