/*
 * When profile data arrives and the fragment is still added, it restores the editor's selection
 * from the profile's avatar image, or from an empty name if there is none.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.util.ProfileSource

internal class ProfileNameLoadedHandler(
        private val fragment: ProfilePicEditorFragment
) : Function1<ProfileSource?, Unit>
{
    override fun invoke(profileSource: ProfileSource?) {
        fragment.takeIf {
            it.isAdded
        }?.let {
            val previousImage = profileSource?.resolveProfile()?.avatarImage ?: ""
            ProfilePicEditorFragment.restoreSelection(it, previousImage)
        }
    }
}
