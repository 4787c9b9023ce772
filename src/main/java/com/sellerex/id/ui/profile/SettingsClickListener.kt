/*
 * Pushes the settings screen onto the main activity; nothing happens when the fragment has no main
 * activity.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.toMainActivity

internal class SettingsClickListener(val fragment: ProfileFragment) : View.OnClickListener
{
    override fun onClick(view: View) {
        fragment.toMainActivity()?.push(SettingsFragment.BackStackEntry())
    }
}
