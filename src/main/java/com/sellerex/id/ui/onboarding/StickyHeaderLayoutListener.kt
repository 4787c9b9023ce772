/*
 * On each layout change, keeps the friends list's top padding equal to the select-all background's
 * bottom plus a fixed offset. A ScrollRestorer is posted only when the two differ, so the padding
 * is applied after the current layout with the scroll position kept.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.getOriginalPaddingTop

internal class StickyHeaderLayoutListener(private val selectAllBackground: View,
                                 private val headerOffset: Int,
                                 private val fragment: OnboardingInviteFriendsFragment) : View.OnLayoutChangeListener {

    override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val list = fragment.view?.findViewById<RecyclerView>(R.id.friends_list)
        if (list != null) {
            // Example: a background bottom of 120 with an offset of 16 needs padding 136. If the
            // list already has 136, nothing is posted.
            val requiredTopPadding = selectAllBackground.bottom + headerOffset
            if (requiredTopPadding != list.getOriginalPaddingTop()) {
                list.post(ScrollRestorer(list, requiredTopPadding))
            }
        }
    }
}
