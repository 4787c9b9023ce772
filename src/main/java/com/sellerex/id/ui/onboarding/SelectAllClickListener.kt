/*
 * Click listener tied to one invite-friends fragment, which it keeps referenced for as long as the
 * view holds the listener.
 */
package com.sellerex.id.ui.onboarding

import android.view.View

internal class SelectAllClickListener(private val fragment: OnboardingInviteFriendsFragment) : View.OnClickListener {
    /**
     * Any click on this view toggles select-all on the fragment.
     */
    override fun onClick(view: View?) {
        fragment.toggleSelectAll()
    }
}
