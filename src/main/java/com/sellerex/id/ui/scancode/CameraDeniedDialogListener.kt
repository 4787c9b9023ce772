/*
 * Handles the cancel choice of the camera-denied confirm dialog: it records an analytics click
 * event, then navigates back through the main activity.
 */
package com.sellerex.id.ui.scancode

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.MainActivity

internal class CameraDeniedDialogListener(
    private val activity: MainActivity,
    private val fragment: ScanCodeFragment
) : (ConfirmDialogFragment) -> Unit {
    override fun invoke(dialog: ConfirmDialogFragment) {
        SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Cancel")
        activity.handleBack()
    }
}
