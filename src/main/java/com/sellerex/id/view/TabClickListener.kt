/*
 * Maps a tapped view back to its tab in SubPageTabLayout, and gives sound feedback only when the
 * tap actually changes the tab.
 */
package com.sellerex.id.view

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer

/**
 * Plays the tab switch sound when a SubPageTabLayout tab other than the selected one is tapped.
 * The tab view still selects its tab itself.
 */
internal class TabClickListener(private val tabLayout: SubPageTabLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        // Tabs are matched by view identity, and getTabAt nulls are dropped. A view that belongs
        // to no tab leaves clicked null, so no sound plays.
        val clicked = (0 until tabLayout.tabCount).mapNotNull { tabLayout.getTabAt(it) }.firstOrNull { it.view === v }
        if (clicked != null && !clicked.isSelected) {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
        }
    }
}
