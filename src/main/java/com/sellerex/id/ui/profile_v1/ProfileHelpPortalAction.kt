/*
 * Opens the self-help portal, then dismisses without animation from the main activity; the
 * dismissal is skipped when no activity is attached.
 */
package com.sellerex.id.ui.profile_v1

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

internal class ProfileHelpPortalAction(val fragment: ProfileV1SettingsFragment) : () -> Unit {
    override fun invoke() {
        SupercellId.openSelfHelpPortal()

        val act = fragment.mainActivity ?: return
        SupercellId.dismissWithoutAnimation(act)
    }
}
