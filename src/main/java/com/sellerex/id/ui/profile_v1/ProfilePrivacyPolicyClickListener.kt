/*
 * Opens the localized privacy policy URL. A missing localized string returns before the analytics
 * event is logged, while a missing activity still logs the event but opens nothing.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl

internal class ProfilePrivacyPolicyClickListener(val fragment: ProfileV1SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val url = SupercellId.sharedServices.localAssetManager.getLocalizedString("account_settings_info_pp_url") ?: return

        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Privacy Policy")
        val mainActivity = fragment.mainActivity ?: return
        mainActivity.openUrl(url)
    }
}
