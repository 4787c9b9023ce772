package com.sellerex.id.ui.settings

import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils

internal class TermsClickListener(private val fragment: GeneralSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without a terms URL in the localized texts nothing happens, not even tracking; the URL
        // opens only with a main activity.
        SupercellId.sharedServices.localAssetManager.getLocalizedString("account_settings_info_tos_url")?.let { url ->
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Terms of Service")
            val mainActivity = UiUtils.toMainActivity(fragment)
            if (mainActivity != null) UiUtils.openUrl(mainActivity, url)
        }
    }
}
