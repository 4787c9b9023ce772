/*
 * Runs when the bottom sheet dialog is shown and forces its sheet into the expanded state.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Opens the sheet at its full height, and a drag down closes it rather than leaving it half open.
 */
internal class BottomSheetShowListener(private val dialog: BottomSheetDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        // If the sheet frame is not found, nothing changes and the dialog keeps its default
        // behaviour.
        dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
