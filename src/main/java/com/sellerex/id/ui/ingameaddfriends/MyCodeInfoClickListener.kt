/*
 * Handles taps on the QR code info button by logging an analytics click and opening an info dialog
 * positioned from the tapped view.
 */
package com.sellerex.id.ui.ingameaddfriends

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.frameOnScreen

internal class MyCodeInfoClickListener(private val fragment: IngameAddFriendsFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent(
            "In-game - Invite Friends",
            "click",
            "My QR code info"
        )

        // The dialog receives the tapped view's on-screen frame, the content layout to inflate and
        // the mobile-landscape flag. Nothing opens if no main activity is returned.
        fragment.toMainActivity()?.also { mainActivity ->
            mainActivity.showDialogFragment(
                InfoDialogFragment.newInstance(v.frameOnScreen, R.layout.my_code_info_dialog_content, mainActivity.resources.isMobileLandscape)
            )
        }
    }
}
