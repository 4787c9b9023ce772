package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.profile_v1.SettingsFragment2.Companion.updateSubscription

private class ProfileResponseHandler(
        private val fragment: SettingsFragment2,
        private val token: String
) : Function1<IdSubscriptions.Scope, Unit> {

    override fun invoke(scope: IdSubscriptions.Scope) {
        // Hands each received marketing scope to the fragment to update that subscription.
        fragment.updateSubscription(scope)
    }
}
