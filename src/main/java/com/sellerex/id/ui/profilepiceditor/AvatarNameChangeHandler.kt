/*
 * Callback for a newly picked avatar image: it refreshes the preview with the current background,
 * animating only the image, then records that image as selected.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.view.AvatarView

internal class AvatarNameChangeHandler(
        private val fragment: ProfilePicEditorFragment
) : Function2<String, AvatarView.AnimationState, Unit>
{
    override fun invoke(avatarName: String, animationState: AvatarView.AnimationState) {
        fragment.updateAvatarPreview(avatarName, fragment.selectedBackground, animationState, AvatarView.AnimationState.NONE)
        fragment.setSelectedImage(avatarName)
    }
}
