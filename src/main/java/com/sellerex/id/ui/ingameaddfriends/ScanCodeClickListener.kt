/*
 * Handles taps on the scan code row by logging an analytics click and pushing the scan code screen
 * onto the main activity's back stack. The fragment attaches this listener only when scanning can
 * be shown.
 */
package com.sellerex.id.ui.ingameaddfriends

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.toMainActivity

internal class ScanCodeClickListener(private val fragment: IngameAddFriendsFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent(
            "In-game - Invite Friends",
            "click",
            "Scan QR code"
        )

        fragment.toMainActivity()?.also { mainActivity ->
            mainActivity.push(ScanCodeFragment.BackStackEntry())
        }
    }
}
