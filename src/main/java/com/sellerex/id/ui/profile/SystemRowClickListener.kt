/*
 * Handles a tap on a connected game's row. It records an analytics event with the game's name,
 * then opens the game's deep link through the main activity.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.IdSystemNames
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.toMainActivity

internal class SystemRowClickListener(private val adapter: ConnectedGamesFragment.GamesAdapter, private val system: IdSystem) : View.OnClickListener {

    override fun onClick(view: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Connected Games", "click", IdSystemNames.displayName(system))

        // The event is tracked even when the deep link is null, in which case nothing is opened.
        adapter.fragment.toMainActivity()?.openUrl(system.deepLink ?: return)
    }

}
