/*
 * Handles a tap on an unconnected game's install button. It opens the given link through the main
 * activity and records an analytics event named after the game.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.IdSystemNames
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.toMainActivity

internal class InstallClickListener(private val packageName: String, private val adapter: ConnectedGamesFragment.GamesAdapter, private val view: View, private val system: IdSystem) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The string passed as packageName is the system's store link, opened as a URL.
        adapter.fragment.toMainActivity()?.openUrl(packageName)
        SupercellId.sharedServices.analytics.trackEvent("Connected Games", "click", "Install ${IdSystemNames.displayName(system)}")
    }

}
