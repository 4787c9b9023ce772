/*
 * Failure handler for the connected-games request. It hides the progress bar if the view still
 * exists, and it shows the error through the main activity.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.toMainActivity

/**
 * The request failed: the progress bar goes and the error is shown.
 */
internal object ConnectedGamesFail : (ConnectedGamesFragment, Exception) -> Unit {
    override fun invoke(fragment: ConnectedGamesFragment, error: Exception) {
        fragment.view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        fragment.toMainActivity()?.showError(error)
    }
}
