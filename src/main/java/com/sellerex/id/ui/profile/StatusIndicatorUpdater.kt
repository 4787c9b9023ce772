/*
 * Resizes the online status indicator to match the profile image. Nothing happens when the
 * fragment has no view or no indicator.
 */
package com.sellerex.id.ui.profile

import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorLayout

internal class StatusIndicatorUpdater(private val fragment: ProfileFragment) : () -> Unit {

    override fun invoke() {
        val view = fragment.view ?: return
        val indicator = view.findViewById<ImageView>(R.id.online_status_indicator)

        if (indicator != null) {
            val profileImage = view.findViewById<ImageView>(R.id.profile_image)
            IndicatorLayout.sizeIndicator(indicator, profileImage)
        }
    }

}
