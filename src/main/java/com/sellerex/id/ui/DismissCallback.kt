/*
 * Popup callback that ignores which dialog it gets and dismisses SupercellId; instance is shared.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId

internal class DismissCallback : (PopupDialogFragment) -> Unit {
    companion object {
        val instance = DismissCallback()
    }

    override fun invoke(dialog: PopupDialogFragment) = SupercellId.dismiss()
}
