/*
 * Handles clicks on the authentication FAQ link. It pushes the FAQ back-stack entry onto the main
 * activity and records an "Authentication" "click" "FAQ" analytics event.
 */
package com.sellerex.id.ui.authentication

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.toMainActivity

internal class AuthenticationFaqClickListener(private val fragment: AuthenticationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // When the fragment has no main activity, the FAQ entry is skipped, but the click is still
        // tracked.
        fragment.toMainActivity()?.apply {
            push(AuthenticationFragment.createFaqEntry())
        }
        SupercellId.sharedServices.analytics.trackEvent("Authentication", "click", "FAQ")
    }
}
