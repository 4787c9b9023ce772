/*
 * Builds the grouped region list. sectionTitle keys each region by its upper-cased first letter,
 * and RegionGroupsLoader turns adapter.allRegions into header-and-rows pairs, with the current
 * region's group first when it exists.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.RegionListDialogFragment.RegionListItem
import com.sellerex.id.util.Region

/**
 * The section a region is listed under: the first letter of its name.
 */
internal fun Region.sectionTitle(): String = name.take(1).toUpperCase(SupercellId.sharedServices.config.locale)

/**
 * Groups the regions by section, after a titled group holding the current region when it is one
 * of them.
 */
internal class RegionGroupsLoader(
    private val adapter: RegionListDialogFragment.RegionListAdapter,
    private val currentRegion: String?
) : () -> List<Pair<RegionListItem.RegionHeaderItem, List<RegionListItem.RegionItem>>> {

    override fun invoke(): List<Pair<RegionListItem.RegionHeaderItem, List<RegionListItem.RegionItem>>> {
        // groupBy keeps the order in which titles first appear, so the sections follow the order
        // of allRegions.
        val sections = adapter.allRegions
                .groupBy { it.sectionTitle() }
                .map { (title, regions) -> RegionListItem.RegionHeaderItem(title) to regions.map { RegionListItem.RegionItem(it) } }
        // Codes are matched ignoring case. With a null currentRegion nothing matches, so only the
        // sections are returned.
        val current = adapter.allRegions.firstOrNull { it.code.equals(currentRegion, ignoreCase = true) }
                ?: return sections
        // The title is empty when the string is missing.
        val title = SupercellId.sharedServices.localAssetManager.getLocalizedString("region_current_heading") ?: ""
        // The current region also stays in its own letter section.
        return listOf(RegionListItem.TitleHeaderItem(title) to listOf(RegionListItem.RegionSectionItem(current))) + sections
    }
}
