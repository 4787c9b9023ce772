/*
 * Click handler for a game row. It records the game's display name as an analytics event, then
 * opens the game through its link.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.IdSystemNames
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.toMainActivity

/**
 * Opens the game through its deep link.
 */
@Suppress("UNUSED_PARAMETER")
internal class ConnectedGamesRowClick(
        private val fragment: ConnectedGamesFragment,
        private val system: IdSystem,
        connected: Boolean,
        background: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Connected Games", "click", IdSystemNames.displayName(system))
        // A system without a deep link still records the click, but nothing is opened.
        system.deepLink?.let { fragment.toMainActivity()?.openUrl(it) }
    }
}
