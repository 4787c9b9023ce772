/*
 * Click handler for a region row. It reads the row's adapter position, reports the region code to
 * the fragment's listener and starts the exit animation.
 */
package com.sellerex.id.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.SupercellId
import com.sellerex.id.sound.SoundPlayer

/**
 * Hands the tapped region to the listener and closes the list.
 */
internal class RegionClickListener(private val holder: RegionListDialogFragment.RegionViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val fragment = holder.fragment
        val position = holder.adapterPosition
        // The position is NO_POSITION while the row is being removed or the data has changed
        // before layout.
        if (position == RecyclerView.NO_POSITION) return
        // Header rows and a missing adapter end the click with no sound.
        val item = fragment.regionAdapter?.getItem(position) as? RegionListDialogFragment.RegionListItem.RegionItem ?: return
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
        fragment.hideKeyboard()
        fragment.listener?.onRegionSelected(item.region.code)
        fragment.animateOut()
    }
}
