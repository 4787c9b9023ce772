/*
 * An error callback for one marketing scope on the settings screen. Invoking it restores that
 * scope's row from the fragment's stored subscriptions and reports the exception.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.selectSubscription
import com.sellerex.id.ui.toMainActivity

private class ProfileConsentErrorHandler(
        private val fragment: ProfileV1SettingsFragment,
        private val scopeId: String
) : Function1<Exception, Unit> {

    override fun invoke(ex: Exception) {
        // Calls selectSubscription with the scopeId first; the error is shown only when a main
        // activity is found.
        fragment.selectSubscription(scopeId)
        fragment.toMainActivity()?.showError(ex)
    }
}
