/*
 * Builds the fourth content page, which ContentPagerAdapter appends only when social features are
 * enabled.
 */
package com.sellerex.id.ui.tutorial

internal object ContentPage4Provider : () -> TutorialPageFragment {
    override fun invoke(): TutorialPageFragment {
        return ContentPageFragment.Factory.create("tutorial_5.png", "tutorial_title_page_4", "tutorial_content_page_4", "tutorial_action_btn_page_4", "Intro 5")
    }
}
