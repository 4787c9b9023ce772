package com.sellerex.id.ui.profile_v1

import com.sellerex.id.model.IdSubscriptions

private class ProfileResponseHandler(
        private val fragment: SettingsFragment,
        private val token: String
) : Function1<IdSubscriptions.MarketingScope, Unit> {

    override fun invoke(scope: IdSubscriptions.MarketingScope) {
        // Hands each received marketing scope to the fragment to update that subscription.
        fragment.updateSubscription(scope)
    }
}
