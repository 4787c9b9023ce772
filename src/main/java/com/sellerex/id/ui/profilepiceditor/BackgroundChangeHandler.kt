/*
 * Callback for a newly picked background: it refreshes the preview with the current image,
 * animating only the background in the given direction, then records that background as selected.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.view.AvatarView

internal class BackgroundChangeHandler(
        private val fragment: ProfilePicEditorFragment
) : Function2<AvatarBackground, AvatarView.AnimationState, Unit>
{
    override fun invoke(background: AvatarBackground, animationState: AvatarView.AnimationState) {
        fragment.updateAvatarPreview(fragment.selectedImage, background, AvatarView.AnimationState.NONE, animationState)
        fragment.setSelectedBackground(background)
    }
}
