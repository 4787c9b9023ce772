/*
 * Hides the help button and its spacer with GONE so the row takes no space; it needs the
 * fragment's view, so it runs from onViewCreated.
 */
package com.sellerex.id.ui.settings

import android.view.View
import android.widget.FrameLayout

import com.sellerex.id.R

internal class HideHelpAction(private val fragment: GeneralSettingsFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.requireView().findViewById<View>(R.id.infoSpacerHelp).visibility = View.GONE
        fragment.requireView().findViewById<FrameLayout>(R.id.infoButtonHelp).visibility = View.GONE
    }
}
