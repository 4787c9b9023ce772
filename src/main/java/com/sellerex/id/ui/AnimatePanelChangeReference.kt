/*
 * Lets activity.animatePanelChange be passed as a plain () -> Unit callback.
 */
package com.sellerex.id.ui

internal class AnimatePanelChangeReference(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.animatePanelChange()
}
