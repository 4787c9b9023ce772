/*
 * Passes an exception to the hosting MainActivity's error display, or does nothing when the
 * fragment has no MainActivity.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.toMainActivity

internal class ActivityErrorHandler(private val fragment: OnboardingInviteFriendsFragment) : Function1<Exception, Unit> {
    override fun invoke(error: Exception) {
        fragment.toMainActivity()?.showError(error)
    }
}
