/*
 * Fills the settings page's account block from a profile source each time it is invoked, acting as
 * the profile listener that GeneralSettingsFragment registers in onResume and removes in onPause.
 */
package com.sellerex.id.ui.settings

import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.util.ProfileSource
import com.sellerex.id.util.SupercellIdFormatter

internal class AccountInfoUpdater(private val fragment: GeneralSettingsFragment) : Function1<ProfileSource?, Unit> {
    /**
     * Does nothing when the fragment has no view or the source is null, so a notification after
     * the view is destroyed is ignored. The change-name button is tinted blue when the resolved
     * profile allows a name change and gray otherwise.
     */
    override fun invoke(profileSource: ProfileSource?) {
        // Update account info
        if (fragment.view != null && profileSource != null) {
            fragment.requireView().findViewById<TextView>(R.id.tag_text_view).text = SupercellIdFormatter.toShortCode(profileSource.resolveProfile().scid)
            fragment.requireView().findViewById<TextView>(R.id.nickname_text_view).text = profileSource.resolveProfile().name
            fragment.requireView().findViewById<Button>(R.id.change_name_button).setTextColor(
                ContextCompat.getColor(
                    fragment.requireView().findViewById<Button>(R.id.change_name_button).context,
                    if (profileSource.resolveProfile().isNameChangeAllowed()) R.color.text_blue else R.color.gray80
                )
            )
        }
    }
}
