/*
 * Logs a Tutorial Video click event, then opens a fixed video URL through the main activity; the
 * URL is not opened when no activity is attached.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl

internal class ProfileTutorialVideoClickListener(val fragment: ProfileV1SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Tutorial Video")

        val mainActivity = fragment.mainActivity ?: return
        mainActivity.openUrl("""https://youtu.be/VymLtGx_itc""")
    }
}
