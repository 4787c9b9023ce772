/*
 * Tracks the tutorial video click, then opens a fixed video address through the main activity;
 * without a main activity only the tracking happens.
 */
package com.sellerex.id.ui.settings

import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils

internal class TutorialVideoClickListener(private val fragment: GeneralSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Tutorial Video")

        val mainActivity = UiUtils.toMainActivity(fragment)
        if (mainActivity != null) UiUtils.openUrl(mainActivity, "https://youtu.be/VymLtGx_itc")
    }
}
