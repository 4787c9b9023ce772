/*
 * Chooses the contact page from remote configuration: when SMS_ENABLED is true it returns the
 * tabbed ContactDetailsFragment, and otherwise it returns EnterEmailFragment.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FocusClearingFragment
import com.sellerex.id.util.RemoteConfigKey

internal object ContactPageFactory : () -> FocusClearingFragment {
    override fun invoke(): FocusClearingFragment {
        return if (SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.SMS_ENABLED)) {
            ContactDetailsFragment()
        } else EnterEmailFragment()
    }
}
