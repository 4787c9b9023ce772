/*
 * Click handler for the appear-online switch: reads the switch after the toggle, tracks it as 1 or
 * 0, and sends it through the fragment's 500 ms online-status debouncer.
 */
package com.sellerex.id.ui.settings

import android.view.View

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Switch

internal class OnlineStatusClickListener(private val fragment: GeneralSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val appearOnline = fragment.requireView().findViewById<Switch>(R.id.onlineStatusSwitch).isChecked
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Appear online", if (appearOnline) 1L else 0L)
        GeneralSettingsFragment.setOnlineStatusDebounced(fragment, appearOnline)
    }
}
