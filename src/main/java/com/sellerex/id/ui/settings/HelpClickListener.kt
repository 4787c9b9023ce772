/*
 * Click handler that records the help click and then runs whichever help action the fragment
 * picked, portal or game help link.
 */
package com.sellerex.id.ui.settings

import android.view.View

import com.sellerex.id.SupercellId

internal class HelpClickListener(private val onHelpClick: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Help & Support")
        onHelpClick()
    }
}
