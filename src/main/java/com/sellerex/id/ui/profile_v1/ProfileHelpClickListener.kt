/*
 * Logs a Help & Support click event, then runs whichever action the listener was built with.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId

internal class ProfileHelpClickListener(val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Help & Support")
        action()
    }
}
