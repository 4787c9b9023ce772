/*
 * Help action that opens the self-help portal, then dismisses without animation through the main
 * activity when one is found.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils

internal class SelfHelpPortalAction(private val fragment: GeneralSettingsFragment) : Function0<Unit> {
    override fun invoke() {
        SupercellId.openSelfHelpPortal()

        UiUtils.toMainActivity(fragment)?.let {
            SupercellId.dismissWithoutAnimation(it)
        }
    }
}
