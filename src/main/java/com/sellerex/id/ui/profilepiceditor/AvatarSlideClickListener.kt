/*
 * Click listener for an avatar background cell: it moves the adapter's selection to this cell,
 * redraws the old and new cells, reports the background and its slide direction to the adapter's
 * listener, then plays a button sound.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.view.AvatarView

internal class AvatarSlideClickListener(
        private val holder: ProfilePicEditorFragment.AvatarBackgroundAdapter.AvatarBackgroundHolder,
        private val background: AvatarBackground,
        private val adapter: ProfilePicEditorFragment.AvatarBackgroundAdapter,
        private val position: Int
) : View.OnClickListener
{
    override fun onClick(view: View) {
        val previouslySelectedItem = adapter.selectedPosition
        adapter.selectedPosition = holder.adapterPosition
        // Only a non-negative previous position is redrawn; a negative value is treated as no
        // earlier selection.
        if (previouslySelectedItem >= 0) {
            adapter.notifyItemChanged(previouslySelectedItem)
        }
        adapter.notifyItemChanged(adapter.selectedPosition)
        // Slide in the direction of the move, mirrored in right-to-left layouts
        adapter.listener(background, if (previouslySelectedItem == adapter.selectedPosition) {
            AvatarView.AnimationState.NONE
        } else {
            if (previouslySelectedItem > adapter.selectedPosition == SupercellId.sharedServices.config.isRTL) {
                AvatarView.AnimationState.FROM_RIGHT
            } else {
                AvatarView.AnimationState.FROM_LEFT
            }
        })

        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
    }
}
