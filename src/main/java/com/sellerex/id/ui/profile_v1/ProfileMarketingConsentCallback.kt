/*
 * Toggles a single consent scope: it passes this scope's id and the new state to
 * setSubscriptionEnabled. It then logs an event labelled with that id, with value 1 when checked
 * and 0 otherwise.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.setSubscriptionEnabled

internal class ProfileMarketingConsentCallback(val fragment: ProfileV1SettingsFragment, val consent: IdSubscriptions.Scope) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        fragment.setSubscriptionEnabled(consent.id, isChecked)
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Marketing scope consent: ${consent.id}", if (isChecked) 1L else 0L)
    }
}
