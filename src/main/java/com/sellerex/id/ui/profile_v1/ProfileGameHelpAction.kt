/*
 * Opens the configured game help link in the main activity; thanks to the safe call, the link is
 * read only when an activity is attached.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl

internal class ProfileGameHelpAction(val fragment: ProfileV1SettingsFragment) : () -> Unit {
    override fun invoke() {
        fragment.mainActivity?.openUrl(SupercellId.sharedServices.config.gameHelpLink!!)
    }
}
