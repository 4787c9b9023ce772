package com.sellerex.id.ui.tutorial

/**
 * Creates the fifth image page, added only when social features are on.
 */
internal object TutorialImage5Provider : () -> TutorialImages {
    override fun invoke() = TutorialImages.TutorialImage.newInstance("tutorial_5.png")
}
