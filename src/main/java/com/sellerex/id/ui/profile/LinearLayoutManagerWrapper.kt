package com.sellerex.id.ui.profile

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutManagerWrapper(context: Context?) : LinearLayoutManager(context) {
    // Ignores index errors RecyclerView can throw while laying out stale adapter data
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Only IndexOutOfBoundsException is swallowed; any other exception from the layout pass
        // still propagates.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
        }
    }
}
