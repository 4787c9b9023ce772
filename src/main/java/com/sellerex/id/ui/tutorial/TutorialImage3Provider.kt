package com.sellerex.id.ui.tutorial

/**
 * Creates the image page for ImagePagerAdapter's third slot.
 */
internal object TutorialImage3Provider : () -> TutorialImages {
    override fun invoke() = TutorialImages.TutorialImage.newInstance("tutorial_3.png")
}
