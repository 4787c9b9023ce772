/*
 * Creates the image page for ImagePagerAdapter's first slot.
 */
package com.sellerex.id.ui.tutorial

internal object TutorialImage1Provider : () -> TutorialImages {
    override fun invoke() = TutorialImages.TutorialImage.newInstance("tutorial_1.png")
}
