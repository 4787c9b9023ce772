/*
 * Fills the friends title with the localized invite-friends text, putting the game name in for the
 * game placeholder. It holds the fragment weakly and does nothing once the fragment is collected
 * or has no view.
 */
package com.sellerex.id.ui.onboarding

import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.cache.TextLocalizer
import java.lang.ref.WeakReference

internal class GameTitleUpdater(private val fragmentRef: WeakReference<OnboardingInviteFriendsFragment>) : Function1<String, Unit> {
    override fun invoke(game: String) {
        val fragment = fragmentRef.get() ?: return
        val friendsTitleView = fragment.view?.findViewById<TextView>(R.id.friends_title_view)
        if (friendsTitleView != null)
            TextLocalizer.setText(friendsTitleView, "onboarding_invite_friends_title", "game" to game)
    }
}
