/*
 * Dialog window for the region list that replaces the default back handling with a cancel sound,
 * hiding the keyboard and the list's exit animation.
 */
package com.sellerex.id.ui

import android.content.Context
import androidx.appcompat.app.AppCompatDialog
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer

/**
 * The region list's window on landscape phones. Back closes it with the list's own animation.
 */
internal class FullscreenRegionDialog(
    private val fragment: RegionListDialogFragment,
    context: Context,
    theme: Int
) : AppCompatDialog(context, theme) {
    /**
     * super is not called, so back does not cancel the dialog directly.
     */
    override fun onBackPressed() {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.CANCEL_BUTTON_01)
        fragment.hideKeyboard()
        fragment.animateOut()
    }
}
