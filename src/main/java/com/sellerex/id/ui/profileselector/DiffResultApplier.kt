/*
 * Applies a finished row diff to the profile selector fragment: it stores the new rows, switches
 * between list and progress bar, then hands the rows and the diff to the list adapter.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult

internal class DiffResultApplier(private val fragment: ProfileSelectorFragment) : (RowDiffUtilResult) -> Unit {
    override fun invoke(result: RowDiffUtilResult) {
        /**
         * If data has changed, skip this.
         */
        if (fragment.rows === result.oldRows) {
            fragment.rows = result.newRows

            // Null rows mean nothing is loaded yet, so the progress bar shows instead of the list.
            if (fragment.rows == null) {
                fragment.view?.findViewById<RecyclerView?>(R.id.profileList)?.visibility = View.INVISIBLE
                fragment.view?.findViewById<View?>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                fragment.view?.findViewById<RecyclerView?>(R.id.profileList)?.visibility = View.VISIBLE
                fragment.view?.findViewById<View?>(R.id.progressBar)?.visibility = View.INVISIBLE
            }

            val adapter = fragment.view?.findViewById<RecyclerView?>(R.id.profileList)?.adapter as? ProfileSelectorFragment.AccountListAdapter

            if (adapter != null) {
                // Items are replaced before dispatching, because the adapter reads the new list
                // when notified.
                adapter.items = fragment.rows ?: emptyList()
                result.result.dispatchUpdatesTo(adapter)
            }
        }
    }
}
