/*
 * Builds the connected-games rows as a no-argument function and returns them with their diff
 * against the previous rows.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdSystem
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

/**
 * One game row per available system, in the server's order, each with the connection of that game
 * if there is one; the rows form one group, diffed against the old rows.
 */
internal class SystemsDiffCalculator(
    private val connectedSystems: List<IdConnectedSystem>?,
    private val availableSystems: List<IdSystem>?,
    private val oldRows: List<RowItem>?
) : () -> RowDiffUtilResult {

    override fun invoke(): RowDiffUtilResult {
        // A null list of available systems gives no game rows; only the result of expandSections
        // remains.
        val gameRows = availableSystems.orEmpty().map { system ->
            GameRow(system, connectedSystems?.find { it.game == system.name })
        }
        val newRows = ProfileRowUtils.expandSections(gameRows)
        return RowDiffUtilResult(oldRows, newRows, DiffUtil.calculateDiff(ConnectedGamesDiffCallback(oldRows, newRows)))
    }
}
