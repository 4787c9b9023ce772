package com.sellerex.id.ui.profile_v1

import com.sellerex.id.ui.profile_v1.SettingsFragment2.Companion.setSubscriptionError
import com.sellerex.id.util.NormalizedError

/**
 * Normalizes the exception before handing it to the fragment as a subscription error.
 */
internal object ProfileErrorHandler : (SettingsFragment2, Exception) -> Unit {
    override fun invoke(p: SettingsFragment2, err: Exception) {
        p.setSubscriptionError(NormalizedError.fromException(err))
    }
}
