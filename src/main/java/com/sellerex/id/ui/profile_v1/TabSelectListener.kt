/*
 * A function value for tab taps. On each tap it looks up the fragment's pager through getPagerOf
 * and sets the page to the tapped position.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View

/**
 * A tapped tab of the profile's tab bar turns the pager to its page.
 */
internal class TabSelectListener(private val fragment: ProfileV1Fragment) : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
        ProfileV1Fragment.getPagerOf(fragment).currentItem = position
    }
}
