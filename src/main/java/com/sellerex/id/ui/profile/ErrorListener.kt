/*
 * Shows an exception through the fragment's main activity; nothing happens when there is none.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.ui.toMainActivity

internal class ErrorListener(private val fragment: ConnectedGamesFragment) : (Exception) -> Unit {

    override fun invoke(e: Exception) {
        fragment.toMainActivity()?.showError(e)
    }

}
