package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.util.ProfileManager

internal class SettingUpdateAction(
    private val enabled: Boolean
) : () -> Any? {

    override fun invoke(): Any? {
        // The flag is inverted: enabled true sends settings = false.
        return ProfileManager.updateProfile(SupercellId.sharedServices.currentProfile(), settings = !enabled)
    }
}
