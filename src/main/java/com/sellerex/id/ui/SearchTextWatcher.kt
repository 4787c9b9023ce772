/*
 * Text watcher on the region search field. Only afterTextChanged acts, once per edit.
 */
package com.sellerex.id.ui

import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R

/**
 * Filters the list by the typed text and shows the matches from the top.
 */
internal class SearchTextWatcher(private val fragment: RegionListDialogFragment) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val adapter = fragment.regionAdapter ?: return
        // The text is trimmed, so " fr " filters the same as "fr", and a null text becomes an
        // empty filter.
        adapter.filterText = s?.toString()?.trim() ?: ""
        // The whole list is rebound, since any row may enter or leave it.
        adapter.notifyDataSetChanged()
        (fragment.getCachedView(R.id.list) as RecyclerView?)?.scrollToPosition(0)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
