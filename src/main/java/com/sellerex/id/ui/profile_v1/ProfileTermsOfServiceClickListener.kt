/*
 * Opens the localized terms of service URL in the main activity. A missing localized string stops
 * before the analytics event, while a missing activity only skips opening the URL.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl

internal class ProfileTermsOfServiceClickListener(val fragment: ProfileV1SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val url = SupercellId.sharedServices.localAssetManager.getLocalizedString("account_settings_info_tos_url") ?: return

        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Terms of Service")
        fragment.mainActivity?.openUrl(url)
    }
}
