/*
 * Chooses the contact step from remote configuration: LoginContactDetailsFragment when SMS_ENABLED
 * is true, otherwise LoginEnterEmailFragment. Each call returns a new fragment.
 */
package com.sellerex.id.ui.login

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FocusClearingFragment
import com.sellerex.id.util.RemoteConfigKey

internal object SmsOrLegacyStepFactory : (() -> FocusClearingFragment) {
    override fun invoke(): FocusClearingFragment {
        return if (SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.SMS_ENABLED)) {
            LoginContactDetailsFragment()
        } else {
            LoginEnterEmailFragment()
        }
    }
}
