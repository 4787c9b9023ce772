/*
 * Forwards each checked-state change of a compound button, unchanged, to the settings fragment's
 * setSubscriptionsEnabled.
 */
package com.sellerex.id.ui.profile_v1

import android.widget.CompoundButton
import com.sellerex.id.ui.profile_v1.ProfileV1SettingsFragment.Companion.setSubscriptionsEnabled

internal class ProfileCheckedChangeListener(val fragment: ProfileV1SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        fragment.setSubscriptionsEnabled(isChecked)
    }
}
