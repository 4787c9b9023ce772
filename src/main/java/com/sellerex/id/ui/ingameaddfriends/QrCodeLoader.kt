/*
 * Whenever a profile value is delivered, loads the user's QR code from its URL and passes a
 * successful result to QrCodeImageSetter together with the fragment.
 */
package com.sellerex.id.ui.ingameaddfriends

import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.ProfileSource
import com.sellerex.id.util.successUiWith

internal class QrCodeLoader(private val fragment: IngameAddFriendsFragment) : (ProfileSource?) -> Unit {

    override fun invoke(profileSource: ProfileSource?) {
        // Loading is skipped while the fragment is not added, when no profile is available, or
        // when the profile has no QR code URL.
        val isAdded = fragment.isAdded
        if (isAdded && profileSource != null) {
            profileSource.resolveProfile()?.also { user ->
                user.qrCodeURL?.also { qrCodeURL ->
                    NetworkUtil.load(qrCodeURL)?.successUiWith(fragment, QrCodeImageSetter)
                }
            }
        }
    }
}
