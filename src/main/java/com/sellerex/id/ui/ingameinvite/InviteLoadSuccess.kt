/*
 * Success and failure callbacks for the row diff. The success callback stores the rows in the
 * fragment, then updates the list only if the view still exists.
 */
package com.sellerex.id.ui.ingameinvite

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult

/**
 * Shows the new rows: the list replaces the progress bar and the adapter gets the computed diff.
 */
internal class InviteLoadSuccess(private val fragment: IngameInviteToPlayFragment) : (RowDiffUtilResult) -> Unit {
    override fun invoke(result: RowDiffUtilResult) {
        val rows = result.newRows.orEmpty()
        // The rows are stored before the view check, so the fragment's rows stay current even when
        // its view is gone.
        IngameInviteToPlayFragment.setFriends(fragment, rows)
        val view = fragment.view ?: return
        view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        val list = view.findViewById<RecyclerView>(R.id.friends_list)
        list.visibility = View.VISIBLE
        (list.adapter as? IngameInviteToPlayFragment.FriendsAdapter)?.let { adapter ->
            adapter.items = rows
            // This runs after items is replaced, so any rebinds the diff triggers read the new
            // rows.
            result.result.dispatchUpdatesTo(adapter)
        }
    }
}

/**
 * A failed diff leaves the rows as they are.
 */
internal class InviteLoadFailure(private val fragment: IngameInviteToPlayFragment) : (Exception) -> Unit {
    override fun invoke(error: Exception) {}
}
