/*
 * A scroll listener that recomputes the sticky header on each scroll state change. It passes the
 * list's estimated vertical offset and the new state to updateStickyHeader. Scrolling between
 * state changes triggers nothing, because onScrolled is not overridden.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.util.estimatedScrollY

internal class InsetsScrollListener(private val stickyHeader: View,
                           private val selectAllBackground: View,
                           private val endInsetGuide: FrameLayout,
                           private val borderDrawable: RoundedBorderDrawable,
                           private val fragment: OnboardingInviteFriendsFragment) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val verticalOffset = recyclerView.estimatedScrollY(0)
        fragment.updateStickyHeader(stickyHeader, selectAllBackground, endInsetGuide, borderDrawable, verticalOffset, newState)
    }

}
