/*
 * Click listener for an avatar image cell: it moves the adapter's selection to this cell, redraws
 * the old and new cells, reports the image and its slide direction to the adapter's listener, then
 * plays a button sound.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.view.AvatarView

internal class AvatarNameSlideClickListener(
        private val holder: ProfilePicEditorFragment.AvatarImageAdapter.AvatarImageHolder,
        private val image: String,
        private val adapter: ProfilePicEditorFragment.AvatarImageAdapter,
        private val position: Int
) : View.OnClickListener
{
    override fun onClick(view: View) {
        val previouslySelectedItem = adapter.selectedPosition
        adapter.selectedPosition = holder.adapterPosition
        if (previouslySelectedItem >= 0) {
            adapter.notifyItemChanged(previouslySelectedItem)
        }
        adapter.notifyItemChanged(adapter.selectedPosition)
        // Slide in the direction of the move, mirrored in right-to-left layouts
        adapter.listener(image, if (previouslySelectedItem == adapter.selectedPosition) {
            AvatarView.AnimationState.NONE
        } else {
            // Moving from position 2 to 5 in a left-to-right layout gives false == false, so
            // FROM_RIGHT; a right-to-left layout flips the result to FROM_LEFT.
            if (previouslySelectedItem > adapter.selectedPosition == SupercellId.sharedServices.config.isRTL) {
                AvatarView.AnimationState.FROM_RIGHT
            } else {
                AvatarView.AnimationState.FROM_LEFT
            }
        })

        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
    }
}
