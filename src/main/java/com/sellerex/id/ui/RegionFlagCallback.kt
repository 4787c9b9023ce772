/*
 * Gives a region row its flag once the flag asset is loaded, then adds a drop shadow to the flag
 * view.
 */
package com.sellerex.id.ui

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.shadow.addDropShadow
import com.sellerex.id.ui.RegionListDialogFragment.RegionListItem
import com.sellerex.id.ui.RegionListDialogFragment.RegionViewHolder
import com.sellerex.id.ui.cache.AssetSource
import com.sellerex.id.util.BitmapHelper
import com.sellerex.id.util.DensityHolder

/**
 * Callback handed to the asset loader. It keeps the row's holder and item so the loaded image goes
 * to the row that asked for it.
 */
internal class RegionFlagCallback(private val context: Context,
                         private val fragment: RegionListDialogFragment,
                         private val holder: RegionViewHolder,
                         private val item: RegionListItem.RegionItem) : (Drawable, AssetSource) -> Unit {
    override fun invoke(drawable: Drawable, assetSource: AssetSource) {
        // Builds this region's flag from the loaded drawable and the region code.
        holder.flag.setImageDrawable(BitmapHelper.getFlagDrawable(item.region.code, drawable, fragment.resources))
        // The shadow color is a translucent black. The three sizes are 3, 2 and 3 dp, turned into
        // pixels with dpPx.
        holder.flag.addDropShadow(ContextCompat.getColor(context, R.color.blackTranslucent11),
                3 * DensityHolder.dpPx, DensityHolder.dpPx * 2, 3 * DensityHolder.dpPx)
    }
}
