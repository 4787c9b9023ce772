/*
 * Shows the first onboarding page, whose continue button asks the parent flow fragment to move on
 * to the next page, and reports an analytics view event when the page is tracked.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class IntroPageFragment : OnboardingBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.intro_continue_button)
            ?.setOnClickListener {
                // Disabled first so a double tap cannot call showNextPage twice. Nothing here
                // enables it again.
                this@IntroPageFragment.view?.findViewById<WidthAdjustingMultilineButton>(R.id.intro_continue_button)?.isEnabled = false
                // Without a hosting OnboardingFlowFragment the click does nothing more, and the
                // button stays disabled from the line above.
                val flowFragment = flowFragment ?: return@setOnClickListener
                flowFragment.showNextPage()
            }
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Intro")
    }

}
