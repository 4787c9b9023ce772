package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FocusClearingFragment

internal class OnboardingPagesProvider(private val flowFragment: OnboardingFlowFragment) :
    Function0<Array<(() -> FocusClearingFragment)>> {

    /**
     * Returns factories rather than instances, so each call builds fresh fragments. Page order is
     * intro, nickname, profile, then the optional invite page.
     */
    override fun invoke(): Array<(() -> FocusClearingFragment)> {
        val pages = ArrayList<(() -> FocusClearingFragment)>()

        pages.add { IntroPageFragment() }
        pages.add { NicknamePageFragment() }
        pages.add { ProfilePageFragment() }

        // The invite friends page is only shown when it is enabled
        if (OnboardingFlowFragment.getShowInviteFriendsFlag(flowFragment) == true)
            pages.add { OnboardingInviteFriendsFragment() }


        return pages.toTypedArray()
    }

}
