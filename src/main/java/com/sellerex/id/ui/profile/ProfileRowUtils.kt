package com.sellerex.id.ui.profile

import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.util.AssetLoader
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowItem
import java.lang.ref.WeakReference

internal object ProfileRowUtils {
    /**
     * One shared divider instance is reused between every pair of items.
     */
    private val DIVIDER_ROW = DividerRow(R.layout.list_item_divider)

    /**
     * On an empty list size-1 is -1, so index 0 counts as not last.
     */
    fun isNotLast(list: List<*>, index: Int): Boolean = index != list.size-1

    // Clears the status label, then loads the game icon and name into it
    internal fun bindGameStatus(holder: RowAdapter.RowViewHolder, assetLoader: AssetLoader, gameName: String, row: RowItem) {
        // Cleared first so a recycled holder doesn't keep showing the previous row's game while
        // loading.
        holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).text = null
        // Held weakly so a pending load does not keep the holder alive.
        val holderRef = WeakReference(holder)
        assetLoader.loadDrawable("AppIcon_$gameName.png", GameIconLoadedCallback(gameName, holderRef, row))
    }
    
    fun isNotFirst(list: List<*>, index: Int) = index != 0

    // Puts a divider row between consecutive items
    fun expandSections(items: List<RowItem>): List<RowItem> = items.withIndex().flatMap { (index, item) ->
        if (index == 0) {
            // [A, B, C] becomes [A, divider, B, divider, C]; an empty list stays empty.
            listOf(item)
        } else listOf(DIVIDER_ROW, item)
    }

    // Flattens the sections, putting the separator row before every section but the first
    fun interleaveSeparator(sections: List<List<RowItem>>, separator: RowItem): List<RowItem> = sections
        .withIndex().flatMap { (index, section) ->
            if (index == 0) {
                // [S1, S2] becomes S1, separator, S2; a single section gets no separator.
                section
            } else listOf(separator) + section
        }
}
