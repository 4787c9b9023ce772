/*
 * Opens the privacy policy in the shared web view: createIntent reads the URL from
 * account_settings_info_pp_url and puts it under EXTRA_URL, which WebActivity loads.
 */
package com.sellerex.id.ui.settings

import android.content.Context
import android.content.Intent
import com.sellerex.id.SupercellId

/**
 * The privacy policy, at the address the localized texts give.
 */
class PrivacyPolicyActivity : WebActivity() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, PrivacyPolicyActivity::class.java).putExtra(EXTRA_URL,
                    SupercellId.sharedServices.localAssetManager.getLocalizedString("account_settings_info_pp_url"))
        }
    }
}
