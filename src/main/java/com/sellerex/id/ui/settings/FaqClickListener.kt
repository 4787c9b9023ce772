/*
 * Click handler for the FAQ info button: records the click, then pushes an FAQ back-stack entry
 * onto the main activity, skipping the push when the fragment has no main activity.
 */
package com.sellerex.id.ui.settings

import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.faq.FaqFragment

internal class FaqClickListener(private val fragment: GeneralSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "FAQ")

        UiUtils.toMainActivity(fragment)?.push(FaqFragment.BackStackEntry(true))
    }
}
