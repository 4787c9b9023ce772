/*
 * Handles a tap on the profile avatar. If the resolved profile allows an avatar change, it opens
 * the picture editor with a button sound; otherwise it shows an error.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.toMainActivity

internal class AvatarClickListener(val fragment: ProfileFragment) : View.OnClickListener
{
    override fun onClick(view: View) {
        // A missing profile or a missing resolved profile counts as not allowed and leads to the
        // error message.
        if (SupercellId.sharedServices.profile.value?.resolveProfile()?.isAvatarChangeAllowed() == true) {
            fragment.toMainActivity()?.push(ProfilePicEditorFragment.BackStackEntry())
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
        } else {
            fragment.toMainActivity()?.showErrorMessage("cannot_change_avatar")
        }
    }
}
