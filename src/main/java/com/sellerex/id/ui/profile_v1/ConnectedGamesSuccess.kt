/*
 * Shows the connected-games list and hides the progress bar once the account info has arrived; the
 * info itself is not read here.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.model.IdInfo

/**
 * The request is done: the list replaces the progress bar.
 */
internal object ConnectedGamesSuccess : (ConnectedGamesFragment, IdInfo) -> Unit {
    override fun invoke(fragment: ConnectedGamesFragment, info: IdInfo) {
        // A fragment with no view is left alone.
        val view = fragment.view ?: return
        view.findViewById<View>(R.id.connectedGamesView).visibility = View.VISIBLE
        view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
    }
}
