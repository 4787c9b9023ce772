/*
 * Posted work that re-lays the sticky header after an inset change. It passes the list's current
 * estimated scroll offset, the listener's border drawable and an idle scroll state to
 * updateStickyHeader. requireView throws if the fragment's view is gone by the time the work runs.
 */
package com.sellerex.id.ui.onboarding

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.estimatedScrollY

internal class InsetsLayoutRunnable(private val fragment: OnboardingInviteFriendsFragment,
                           private val stickyHeader: View,
                           private val friendsHeader: View,
                           private val endInsetGuide: FrameLayout?,
                           private val listener: SystemInsetsListener,
                           private val insets: Rect) : Runnable {
        override fun run() {
            val borderDrawable = listener.borderDrawable

            val list = fragment.requireView().findViewById<RecyclerView>(R.id.friends_list)
            val verticalOffset = list.estimatedScrollY(0)
            fragment.updateStickyHeader(stickyHeader, friendsHeader, endInsetGuide, borderDrawable, verticalOffset, RecyclerView.SCROLL_STATE_IDLE)
        }
    }
