package com.sellerex.id.ui.tutorial

/**
 * Creates the image page for ImagePagerAdapter's fourth slot.
 */
internal object TutorialImage4Provider : () -> TutorialImages {
    override fun invoke() = TutorialImages.TutorialImage.newInstance("tutorial_4.png")
}
