/*
 * Passes the new checked state to setSubscriptionsEnabled, like ProfileCheckedChangeListener does.
 * It also logs an Accept marketing event whose value is 1 when checked and 0 when unchecked.
 */
package com.sellerex.id.ui.profile_v1

import android.widget.CompoundButton
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.setSubscriptionsEnabled

internal class ProfileMarketingCheckedChangeListener(val fragment: ProfileV1SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        fragment.setSubscriptionsEnabled(isChecked)
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Accept marketing", if (isChecked) 1L else 0L)
    }
}
