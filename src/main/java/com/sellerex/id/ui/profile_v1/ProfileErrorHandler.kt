/*
 * Stateless handler that turns an exception into a NormalizedError and passes it to the fragment's
 * setSubscriptionError.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.setSubscriptionError
import com.sellerex.id.util.NormalizedError

internal object ProfileErrorHandler : (ProfileV1SettingsFragment, Exception) -> Unit {
    override fun invoke(fragment: ProfileV1SettingsFragment, err: Exception) {
        fragment.setSubscriptionError(NormalizedError.fromException(err))
    }
}
