/*
 * On a tap it plays the cancel sound, hides the keyboard and starts the fragment's exit animation,
 * in that order.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer

/**
 * A tap beside the list cancels the choice.
 */
internal class DimmerClickListener(private val fragment: RegionListDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.CANCEL_BUTTON_01)
        fragment.hideKeyboard()
        fragment.animateOut()
    }
}
