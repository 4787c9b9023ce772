/*
 * Maps an optional profile source to one of four fixed state objects, which the header tells apart
 * by identity.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId
import com.sellerex.id.util.ProfileSource

/**
 * The online status the profile header shows for the own profile.
 */
internal sealed class ProfileState {
    companion object {
        /**
         * No status without the social feature or a profile; a stored profile is not yet
         * confirmed by the server, so it shows as offline, as does the "appear offline" setting.
         */
        fun of(source: ProfileSource?): ProfileState {
            val profile = source?.resolveProfile()
            // The checks run in order, and the first match wins. With the social feature on and a
            // stored profile that forces offline status, the result is OfflineState even without a
            // server profile. The same profile without that flag gives CachedState. With the
            // feature off, every profile gives BlockedState.
            return when {
                profile == null || !SupercellId.sharedServices.config.socialFeatureEnabled -> BlockedState
                profile.forcedOfflineStatus -> OfflineState
                source?.serverProfile == null -> CachedState
                else -> ActiveState
            }
        }
    }
}

internal object ActiveState : ProfileState()

internal object CachedState : ProfileState()

internal object BlockedState : ProfileState()

internal object OfflineState : ProfileState()
