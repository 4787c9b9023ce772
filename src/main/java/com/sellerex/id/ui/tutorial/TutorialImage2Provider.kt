package com.sellerex.id.ui.tutorial

/**
 * Creates the image page for ImagePagerAdapter's second slot.
 */
internal object TutorialImage2Provider : () -> TutorialImages {
    override fun invoke() = TutorialImages.TutorialImage.newInstance("tutorial_2.png")
}
