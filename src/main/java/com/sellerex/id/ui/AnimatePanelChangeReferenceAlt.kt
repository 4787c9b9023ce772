package com.sellerex.id.ui

internal class AnimatePanelChangeReferenceAlt(private val activity: MainActivity) : () -> Unit {
    /**
     * Behaves the same as AnimatePanelChangeReference: both call animatePanelChange.
     */
    override fun invoke() = activity.animatePanelChange()
}
