/*
 * Closes a scan-code popup by asking the fragment's main activity to go back; without one, nothing
 * happens.
 */
package com.sellerex.id.ui.scancode

import com.sellerex.id.ui.PopupDialogFragment
import com.sellerex.id.ui.toMainActivity

internal class ScanCodeDialogCloseHandler(private val fragment: ScanCodeFragment) :
    (PopupDialogFragment) -> Unit {
    override fun invoke(dialog: PopupDialogFragment) {
        fragment.toMainActivity()?.handleBack()
    }
}
