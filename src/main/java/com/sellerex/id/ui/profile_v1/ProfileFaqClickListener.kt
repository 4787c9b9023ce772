/*
 * Logs an FAQ click event in every case, then pushes a FaqFragment V1 back-stack entry, built with
 * true, only when the fragment has a main activity.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.mainActivity

internal class ProfileFaqClickListener(val fragment: ProfileV1SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "FAQ")

        val mainActivity = fragment.mainActivity ?: return
        mainActivity.push(FaqFragment.BackStackEntryV1(true))
    }
}
