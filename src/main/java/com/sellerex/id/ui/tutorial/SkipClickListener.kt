package com.sellerex.id.ui.tutorial

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.Analytics
import com.sellerex.id.ui.UiUtils

internal class SkipClickListener(
    private val fragment: TutorialFragment.TutorialNavigationFragment
) : View.OnClickListener {

    /**
     * The event is tracked first. If there is no main activity, tracking is all that happens.
     */
    override fun onClick(v: View) {
        Analytics.trackEvent(SupercellId.sharedServices.analytics, "Intro", "click", "Skip")

        UiUtils.toMainActivity(fragment)?.let { LayoutUtils.skipTutorial(it) }
    }
}
