/*
 * Turns a load exception into a NormalizedError and reports it to the invite-friends fragment
 * through onLoadFailed.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.util.NormalizedError

internal class ErrorHandler(private val fragment: OnboardingInviteFriendsFragment) : Function1<Exception, Unit> {
    override fun invoke(e: Exception) {
        fragment.javaClass.name
        e.message
        fragment.onLoadFailed(NormalizedError.from(e))
    }
}
