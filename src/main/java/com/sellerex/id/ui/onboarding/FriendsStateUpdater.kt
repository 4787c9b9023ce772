/*
 * Applies a computed row diff to the invite-friends fragment. It swaps in the new rows, switches
 * between the list and the progress bar, refreshes the selection UI, and dispatches the diff to
 * the list adapter.
 */
package com.sellerex.id.ui.onboarding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.ui.onboarding.OnboardingInviteFriendsFragment.FriendsAdapter
import com.sellerex.id.util.RowDiffUtilResult

internal class FriendsStateUpdater(private val fragment: OnboardingInviteFriendsFragment) : Function1<RowDiffUtilResult, Unit> {
    override fun invoke(rowDiffUtilResult: RowDiffUtilResult) {
        val updateResult = rowDiffUtilResult.result
        // The check compares references. If the fragment's rows were replaced after the diff was
        // computed, the diff no longer matches them and is dropped.
        if (fragment.friends !== rowDiffUtilResult.oldRows) return
        fragment.friends = rowDiffUtilResult.newRows
        val hasNewRows = fragment.friends != null
        // Null rows, as produced by ClearedDiffComputer, show the progress bar and hide the header
        // and list.
        if (!hasNewRows) {
            fragment.view?.findViewById<View>(R.id.sticky_header_container)?.visibility = View.INVISIBLE
            fragment.view?.findViewById<RecyclerView>(R.id.friends_list)?.visibility = View.INVISIBLE
            fragment.view?.findViewById<View>(R.id.progress_bar)?.visibility = View.VISIBLE
        } else {
            fragment.view?.findViewById<View>(R.id.sticky_header_container)?.visibility = View.VISIBLE
            fragment.view?.findViewById<RecyclerView>(R.id.friends_list)?.visibility = View.VISIBLE
            fragment.view?.findViewById<View>(R.id.progress_bar)?.visibility = View.INVISIBLE
        }
        fragment.updateSelectionUi()
        val list = fragment.view?.findViewById<RecyclerView>(R.id.friends_list)
        val adapter = list?.adapter as? FriendsAdapter
        if (adapter != null) {
            // Items are set before dispatching so that the adapter holds the diff's new side. Null
            // rows become an empty list.
            adapter.items = fragment.friends ?: emptyList()
            updateResult.dispatchUpdatesTo(adapter)
        }
    }
}
