package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.toMainActivity

internal class SaveClickListener(
        private val fragment: ProfilePicEditorFragment
) : View.OnClickListener
{
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // Event value is 1 when there were changes, 0 otherwise.
        SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Save", if (fragment.hasUnsavedChanges()) 1L else 0L)

        // An unchanged picture is not saved, but the editor is popped either way.
        if (fragment.hasUnsavedChanges()) {
            ProfilePicEditorFragment.saveProfilePic(fragment)
        }

        fragment.toMainActivity()?.handleBack()
    }
}
