/*
 * On each page change, it records the selected tab and animates its view in on the first page or
 * out on any other page.
 */
package com.sellerex.id.ui.profile

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.animation.Interpolators

internal class ProfileTabChangeListener(
    val view: View,
    val fragment: ProfileFragment
) : ViewPager.SimpleOnPageChangeListener()
{
    override fun onPageSelected(pos: Int) {
        val targetVisibility = if (pos == 0) View.VISIBLE else View.GONE
        fragment.selectedTab = pos

        // The view stays disabled and visible for the whole animation; AddFriendsAnimatorListener
        // re-enables it and hides it afterwards when needed.
        view.isEnabled = false
        view.visibility = View.VISIBLE
        view.animate()
                .setDuration(200)
                .setInterpolator(Interpolators.easeInOut)
                .alpha(if (targetVisibility == View.VISIBLE) 1f else 0f)
                .scaleX(if (targetVisibility == View.VISIBLE) 1f else 0f)
                .scaleY(if (targetVisibility == View.VISIBLE) 1f else 0f)
                .setListener(AddFriendsAnimatorListener(this, targetVisibility))
                .start()
    }
}
