/*
 * Gives every tutorial content page its button and its analytics view. The button works only
 * inside a TutorialFragment parent and does nothing elsewhere, and a page without an
 * analyticsLabel tracks nothing.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment

/**
 * A page of the tutorial's content pager. It reports its analyticsLabel argument each time it is
 * shown, and its action button, where the layout has one, moves the tutorial on.
 */
abstract class TutorialPageFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.button)?.setOnClickListener {
            (parentFragment as? TutorialFragment)?.showNextPage()
        }
    }

    override fun trackScreen() {
        arguments?.getString("analyticsLabel")?.let { SupercellId.sharedServices.analytics.trackView(it) }
    }
}
