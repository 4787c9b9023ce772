/*
 * Opens the system share chooser with the user's universal link as plain text, under a localized
 * title or an empty title if the string is missing. Repeated taps are blocked by the fragment's
 * inviteInProgress flag.
 */
package com.sellerex.id.ui.ingameaddfriends

import android.view.View
import androidx.core.app.ShareCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.toMainActivity

internal class ShareInviteClickListener(private val fragment: IngameAddFriendsFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The flag stays set until the fragment's onResume clears it, so taps made while the
        // chooser is opening are ignored.
        if (fragment.inviteInProgress) return

        SupercellId.sharedServices.analytics.trackEvent(
            "In-game - Invite Friends",
            "click",
            "Share invite"
        )

        // Without a resolved profile or a universal link, nothing is shared and the flag is left
        // unchanged.
        SupercellId.sharedServices.profile.value?.resolveProfile()?.universalLink?.also { universalLink ->
            fragment.inviteInProgress = true
            fragment.toMainActivity()?.also { mainActivity ->
                ShareCompat.IntentBuilder.from(mainActivity)
                    .setType("text/plain")
                    .setChooserTitle(SupercellId.sharedServices.localAssetManager.getLocalizedString("account_invite_friends_share_title") ?: "")
                    .setText(universalLink)
                    .startChooser()
            }
        }
    }
}
