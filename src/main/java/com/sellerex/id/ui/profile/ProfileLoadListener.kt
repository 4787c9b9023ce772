/*
 * Sends each profile update, including null, to runAsync as a ProfileLoadRunnable, which reaches
 * the fragment through this listener.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.ProfileSource
import com.sellerex.id.util.runAsync

internal class ProfileLoadListener(val fragment: ConnectedGamesFragment) : (ProfileSource?) -> Unit {

    override fun invoke(source: ProfileSource?) {
        runAsync(ProfileLoadRunnable(this, source))
    }

}
