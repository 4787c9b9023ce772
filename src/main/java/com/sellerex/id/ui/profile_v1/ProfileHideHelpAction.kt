/*
 * Hides both the help spacer and the help button in the fragment's view; requireView throws if the
 * fragment has no view.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R

internal class ProfileHideHelpAction(val fragment: ProfileV1SettingsFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireView().findViewById<View>(R.id.infoSpacerHelp).visibility = View.GONE
        fragment.requireView().findViewById<FrameLayout>(R.id.infoButtonHelp).visibility = View.GONE
    }
}
