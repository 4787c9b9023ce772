/*
 * Interface whose default method lets the hosting activity end onboarding. The flow fragment is
 * found by its class name, used as the fragment tag.
 */
package com.sellerex.id.ui.onboarding

import androidx.fragment.app.FragmentActivity
import com.sellerex.id.SupercellId

/**
 * The activity that hosts the onboarding flow (MainActivity).
 */
internal interface OnboardingActivity {

    /**
     * Sends friend requests to the picked in-game friends, then leaves the flow from its last
     * page, which brings back the screens it was shown over.
     */
    fun finishOnboarding(selectedIds: Set<String>) {
        // With an empty selection no request is sent, but the flow still advances.
        if (selectedIds.isNotEmpty()) {
            SupercellId.sharedServices.friends.sendFriendRequests(selectedIds.toList())
        }
        // An implementer that is not a FragmentActivity sends the requests but leaves the page
        // where it is.
        val fragments = (this as? FragmentActivity)?.supportFragmentManager ?: return
        (fragments.findFragmentByTag(OnboardingFlowFragment::class.java.name) as? OnboardingFlowFragment)?.showNextPage()
    }
}
