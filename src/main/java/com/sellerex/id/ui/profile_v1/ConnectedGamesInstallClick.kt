/*
 * Click handler for a game that is not installed. It records an analytics event, for example
 * "Install" followed by the game's display name, then opens the store link through the main
 * activity.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.IdSystemNames
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.toMainActivity

/**
 * Opens the game's store page.
 */
@Suppress("UNUSED_PARAMETER")
internal class ConnectedGamesInstallClick(
        private val appStoreLink: String,
        row: View,
        private val fragment: ConnectedGamesFragment,
        private val system: IdSystem,
        connected: Boolean,
        background: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The event label uses the display name, so events from different games can be told apart.
        SupercellId.sharedServices.analytics.trackEvent("Connected Games", "click", "Install ${IdSystemNames.displayName(system)}")
        fragment.toMainActivity()?.openUrl(appStoreLink)
    }
}
