package com.sellerex.id.ui.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult

internal class FriendListUpdater(val profile: FriendsFragment)
  : ((RowDiffUtilResult) -> Unit) {

  override fun invoke(rowDiff: RowDiffUtilResult) {
    if (profile.friends === rowDiff.oldRows) {
      profile.friends = rowDiff.newRows

      if (profile.friends == null) {
        profile.view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
        profile.view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
      } else {
        profile.view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
        profile.view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
      }

      (profile.view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsFragment.FriendsAdapter)
          ?.apply {
            items = profile.friends ?: listOf()
            rowDiff.result.dispatchUpdatesTo(this)
          }
    }
  }

}
