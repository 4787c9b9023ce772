/*
 * Handles taps on the friend requests row by recording an analytics click event and then pushing
 * the in-game friend requests screen onto the main activity's back stack.
 */
package com.sellerex.id.ui.ingameaddfriends

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.messages.IngameFriendRequestsFragment
import com.sellerex.id.ui.toMainActivity

internal class FriendRequestsClickListener(private val fragment: IngameAddFriendsFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent(
            "In-game - Invite Friends",
            "click",
            "Friend requests"
        )

        // If no main activity is returned, the tap only records the event.
        fragment.toMainActivity()?.also { mainActivity ->
            mainActivity.push(IngameFriendRequestsFragment.BackStackEntry())
        }
    }
}
