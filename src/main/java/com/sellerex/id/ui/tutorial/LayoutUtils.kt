/*
 * Decides tutorial behaviour from the top back-stack entry: the tutorial counts as the first-run
 * one only when that entry is a TutorialFragment entry marked first run. The toolbar choice and
 * skipTutorial both read this same check.
 */
package com.sellerex.id.ui.tutorial

import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.toMainActivity

/**
 * How the tutorial is laid out and left, depending on whether it is the first-run tutorial or one
 * opened again from the settings.
 */
internal object LayoutUtils {

    private fun isFirstRun(mainActivity: MainActivity?): Boolean {
        // A missing activity, an empty back stack, any other kind of top entry or isFirstRun being
        // false all give false.
        return (mainActivity?.backStackEntries?.lastOrNull() as? TutorialFragment.BackStackEntry)?.isFirstRun == true
    }

    /**
     * The first-run tutorial offers skip buttons; one opened again offers back and close.
     */
    fun isToolbarSkipButtonOnTutorialEnabled(fragment: Fragment): Boolean = isFirstRun(fragment.toMainActivity())

    /**
     * Marks the tutorial seen. The first-run tutorial gives way to the sign-in screen; one opened
     * again goes back to where it was opened from.
     */
    fun skipTutorial(mainActivity: MainActivity) {
        // Marked complete before navigating, whichever way the tutorial is left.
        SupercellId.setTutorialComplete()
        if (isFirstRun(mainActivity)) {
            mainActivity.replaceTop(AuthenticationFragment.BackStackEntry())
        } else {
            mainActivity.handleBack()
        }
    }
}
