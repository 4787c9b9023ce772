/*
 * Reacts to system window inset changes by posting an InsetsLayoutRunnable on the sticky header,
 * which re-lays the header using this listener's border drawable. The fragment is held weakly.
 * Once the fragment is collected, calls return early without recording the insets.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.AttachListener
import java.lang.ref.WeakReference

internal class SystemInsetsListener(private val fragmentRef: WeakReference<OnboardingInviteFriendsFragment>,
                           val borderDrawable: RoundedBorderDrawable) : AttachListener() {

        private var lastInsets: Rect? = null

        public override fun onInsetsChanged(systemWindowInsets: Rect) {
            val fragment = fragmentRef.get() ?: return
            val lastInsets = this.lastInsets
            // Only the first call or a change in the left or right inset triggers a relayout.
            // Changes to the top or bottom inset alone are only recorded.
            if (lastInsets == null || lastInsets.left != systemWindowInsets.left || lastInsets.right != systemWindowInsets.right) {
                // If either header view is missing, the method returns before recording the
                // insets. The next call then compares against the older value.
                val stickyHeader = fragment.view?.findViewById<View>(R.id.sticky_header_container) ?: return
                val friendsHeader = fragment.view?.findViewById<View>(R.id.friends_header_container) ?: return
                val endInsetGuide = fragment.view?.findViewById<FrameLayout>(R.id.end_system_inset_guide)
                stickyHeader.post(InsetsLayoutRunnable(fragment,
                        stickyHeader,
                        friendsHeader,
                        endInsetGuide,
                        this,
                        systemWindowInsets))
            }
            this.lastInsets = systemWindowInsets
        }
    }
