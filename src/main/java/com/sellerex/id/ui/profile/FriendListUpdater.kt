/*
 * Applies a computed row diff to the friends screen by swapping in the new rows, showing either
 * the list or the progress bar, and replaying the diff onto the adapter.
 */
package com.sellerex.id.ui.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult

internal class FriendListUpdater(val fragment: FriendsFragment)
  : ((RowDiffUtilResult) -> Unit) {

  override fun invoke(rowDiff: RowDiffUtilResult) {
    // Identity check: a diff built against rows that have since been replaced is stale and is
    // dropped, so late results cannot overwrite newer data.
    if (fragment.friends === rowDiff.oldRows) {
      fragment.friends = rowDiff.newRows

      if (fragment.friends == null) {
        fragment.view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
        fragment.view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
      } else {
        fragment.view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
        fragment.view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
      }

      (fragment.view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsFragment.FriendsAdapter)
          ?.apply {
            items = fragment.friends ?: listOf()
            rowDiff.result.dispatchUpdatesTo(this)
          }
    }
  }

}
