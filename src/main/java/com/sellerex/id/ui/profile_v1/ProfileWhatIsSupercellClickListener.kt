/*
 * Logs the settings tutorial click, then pushes a TutorialFragment back-stack entry, built with
 * false, onto the main activity; the push is skipped when no activity is attached.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.tutorial.TutorialFragment

internal class ProfileWhatIsSupercellClickListener(val fragment: ProfileV1SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "What is Supercell ID?")

        val mainActivity = fragment.mainActivity ?: return
        mainActivity.push(TutorialFragment.BackStackEntry(false))
    }
}
