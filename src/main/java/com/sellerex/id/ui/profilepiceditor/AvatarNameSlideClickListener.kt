package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.view.AvatarView

internal class AvatarNameSlideClickListener(
        private val holder: ProfilePicEditorFragment.AvatarImageAdapter.AvatarImageHolder,
        private val image: String,
        private val pager: ProfilePicEditorFragment.AvatarImageAdapter,
        private val position: Int
) : View.OnClickListener
{
    override fun onClick(view: View) {
        // Read before reassignment; needed to refresh the old row and choose the slide direction.
        val previouslySelectedItem = pager.selectedPosition
        pager.selectedPosition = holder.adapterPosition
        // Negative values are not rows and are not redrawn.
        if (previouslySelectedItem >= 0) {
            pager.notifyItemChanged(previouslySelectedItem)
        }
        pager.notifyItemChanged(pager.selectedPosition)
        // Slide in the direction of the move, mirrored in right-to-left layouts
        pager.listener(image, if (previouslySelectedItem == pager.selectedPosition) {
            AvatarView.AnimationState.NONE
        } else {
            // Example: from 4 to 2 left-to-right, true == false fails, so FROM_LEFT; right-to-left
            // gives FROM_RIGHT.
            if (previouslySelectedItem > pager.selectedPosition == SupercellId.sharedServices.config.isRTL) {
                AvatarView.AnimationState.FROM_RIGHT
            } else {
                AvatarView.AnimationState.FROM_LEFT
            }
        })

        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
    }
}
