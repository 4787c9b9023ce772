/*
 * Builds the third content page. Its action key depends on socialFeatureEnabled; with the flag off
 * it reuses the action key that ContentPage4Provider passes, because ContentPagerAdapter then
 * leaves that page out.
 */
package com.sellerex.id.ui.tutorial

import com.sellerex.id.SupercellId

internal object ContentPage3Provider : () -> TutorialPageFragment {
    override fun invoke(): TutorialPageFragment {
        return ContentPageFragment.Factory.create("tutorial_4.png",
                "tutorial_title_page_3",
                "tutorial_content_page_3",
                if (SupercellId.sharedServices.config.socialFeatureEnabled) {
                    "tutorial_action_btn_page_3"
                } else {
                    "tutorial_action_btn_page_4"
                },
                "Intro 4")
    }
}
