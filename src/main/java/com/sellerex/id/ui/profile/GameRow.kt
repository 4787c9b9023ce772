/*
 * List row for a game system with its optional connection: identity follows the system name, and
 * contents count as changed only when connected differs.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdSystem
import com.sellerex.id.util.RowItem

data class GameRow(
    val system: IdSystem,
    val connected: IdConnectedSystem?
) : RowItem
{
    override val viewType: Int get() = R.layout.fragment_profile_list_item_game
    
    override fun isSameItem(other: RowItem): Boolean = other is GameRow && other.system.name == system.name
    override fun hasSameContents(other: RowItem): Boolean = other is GameRow && other.connected == connected
}
