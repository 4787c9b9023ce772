/*
 * Gives each onboarding page its hosting flow fragment, or null when there is none, and that
 * profile's current avatar string.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FocusClearingFragment

internal abstract class OnboardingBaseFragment : FocusClearingFragment() {

    val avatarImage: String?
        get() = flowFragment?.getProfile()?.avatarImage

    val flowFragment: OnboardingFlowFragment?
        get() = parentFragment as? OnboardingFlowFragment

}
