/*
 * Builds the first content page from fixed image, title, content and action keys and its analytics
 * label.
 */
package com.sellerex.id.ui.tutorial

internal object ContentPage1Provider : () -> TutorialPageFragment {
    override fun invoke(): TutorialPageFragment {
        return ContentPageFragment.Factory.create("tutorial_2.png", "tutorial_title_page_1", "tutorial_content_page_1", "tutorial_action_btn_page_1", "Intro 2")
    }
}
