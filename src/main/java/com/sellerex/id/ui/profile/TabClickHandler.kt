/*
 * Handles taps on a profile tab. A tap on another tab switches the pager to it; a tap on the
 * current tab plays the tab sound and animates that tab's icon pair.
 */
package com.sellerex.id.ui.profile

import android.view.View
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.util.TabViewUtils
import com.sellerex.id.view.EdgeAntialiasingImageView

internal class TabClickHandler(val fragment: ProfileFragment) : (View, Int) -> Unit
{
    override fun invoke(view: View, tabIndex: Int) {
        // The pager is looked up again on every tap, and requireView throws if the fragment has no
        // view.
        if (fragment.requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem != tabIndex) {
            fragment.requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = tabIndex
        } else {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
            TabViewUtils.animateIconPair(
                view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left),
                view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right), 13)
        }
    }
}
