/*
 * Applies a finished row diff to the fragment when the diff still matches the fragment's current
 * rows.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult

internal class RowsUpdateListener(private val fragment: ConnectedGamesFragment) : (RowDiffUtilResult) -> Unit {

    override fun invoke(diffUtilResult: RowDiffUtilResult) {
        // Identity check: a result computed from rows that have since been replaced is dropped, so
        // stale diffs never overwrite newer rows.
        if (fragment.rows === diffUtilResult.oldRows) {
            fragment.rows = diffUtilResult.newRows

            // Without a view, rows are still updated and the next view starts from them.
            val adapter = fragment.view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter
            if (adapter is ConnectedGamesFragment.GamesAdapter) {
                adapter.items = fragment.rows ?: listOf()
                // Items are replaced before the updates are dispatched, so the adapter already
                // holds the new list when notified.
                diffUtilResult.result.dispatchUpdatesTo(adapter)
            }
        }
    }

}
