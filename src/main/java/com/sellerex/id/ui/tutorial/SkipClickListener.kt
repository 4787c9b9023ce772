package com.sellerex.id.ui.tutorial

import android.view.View
import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils

/**
 * The skip button of the body's toolbar does the same as the navigation's.
 */
internal typealias ToolbarSkipClickListener = SkipClickListener

internal class SkipClickListener(
    private val fragment: Fragment
) : View.OnClickListener {

    /**
     * The event is tracked first. If there is no main activity, tracking is all that happens.
     */
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")

        UiUtils.toMainActivity(fragment)?.let { LayoutUtils.skipTutorial(it) }
    }
}
