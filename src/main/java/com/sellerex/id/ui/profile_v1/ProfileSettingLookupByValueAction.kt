package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId

internal class ProfileSettingLookupByValueAction(val value: Boolean) : () -> Any? {
    /**
     * Looks a setting up by its boolean value rather than by key. Result is Any?.
     */
    override fun invoke() = SupercellId.sharedServices.settings.findSettingByValue(value)
}
