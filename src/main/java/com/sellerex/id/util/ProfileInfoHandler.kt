/*
 * Applies a server profile to shared services: updates the profile store, sets the onboarding
 * badge when BlankTextHelper.isEitherEmpty flags name or avatar image, and sets the received
 * invite count.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.ui.onboarding.BlankTextHelper

object ProfileInfoHandler : (IdProfileInfo) -> Unit {
    override fun invoke(profile: IdProfileInfo) {
        SupercellId.sharedServices.profile.dispatchAction(ProfileManager.ProfileAction.UpdateFromServer(profile))
        SupercellId.sharedServices.notificationBadge.setNeedsOnboarding(
            BlankTextHelper.isEitherEmpty(profile.name, profile.avatarImage)
        )
        SupercellId.sharedServices.notificationBadge.setReceivedInvites(profile.receivedInvitesCount)
    }
}
