/*
 * Builds the second content page from fixed image, title, content and action keys and its
 * analytics label.
 */
package com.sellerex.id.ui.tutorial

internal object ContentPage2Provider : () -> TutorialPageFragment {
    override fun invoke(): TutorialPageFragment {
        return ContentPageFragment.Factory.create("tutorial_3.png", "tutorial_title_page_2", "tutorial_content_page_2", "tutorial_action_btn_page_2", "Intro 3")
    }
}
