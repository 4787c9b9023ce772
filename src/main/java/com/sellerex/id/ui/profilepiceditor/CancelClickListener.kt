package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.toMainActivity

internal class CancelClickListener(
        private val fragment: ProfilePicEditorFragment
) : View.OnClickListener
{
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // Tracked before popping, so the event is sent even if no main activity is found.
        SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Cancel")
        fragment.toMainActivity()?.handleBack()
    }
}
