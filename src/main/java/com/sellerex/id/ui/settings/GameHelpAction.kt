/*
 * Help action that opens the configured game help link through the main activity.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils

internal class GameHelpAction(private val fragment: GeneralSettingsFragment) : Function0<Unit> {
    override fun invoke() {
        val mainActivity = UiUtils.toMainActivity(fragment)
        // The non-null assertion relies on GeneralSettingsFragment creating this action only after
        // checking the link is present and valid.
        if (mainActivity != null) UiUtils.openUrl(mainActivity, SupercellId.sharedServices.config.gameHelpLink!!)
    }
}
