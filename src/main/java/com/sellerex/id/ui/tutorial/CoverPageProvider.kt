/*
 * Creates the cover page, first in ContentPagerAdapter's list, with "Intro 1" stored as its
 * analyticsLabel argument.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle

internal object CoverPageProvider : () -> TutorialPageFragment {
    override fun invoke(): TutorialPageFragment {
        return CoverPageFragment().apply {
            arguments = with(arguments ?: Bundle()) {
                putString("analyticsLabel", "Intro 1")

                this
            }
        }
    }
}
