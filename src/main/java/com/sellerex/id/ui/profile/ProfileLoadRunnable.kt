/*
 * Chooses how the rows change for a profile update. A profile with at least one available system
 * is diffed from its systems; a null profile or an empty list clears the rows.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.ProfileSource

internal class ProfileLoadRunnable(private val parent: ProfileLoadListener, private val profile: ProfileSource?) : () -> Unit {

    override fun invoke() {
        if (profile != null && profile.resolveProfile().availableSystems.isNotEmpty()) {
            parent.fragment.applyDiff(profile.resolveProfile().connectedSystems, profile.resolveProfile().availableSystems)
        } else {
            parent.fragment.refreshRows()
        }
    }

}
