package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId

internal class ProfileSettingLookupAction(val key: String, val defaultValue: Boolean) : () -> Any? {
    /**
     * defaultValue goes straight to getSetting. The result is returned untyped as Any?.
     */
    override fun invoke() = SupercellId.sharedServices.settings.getSetting(key, defaultValue)
}
