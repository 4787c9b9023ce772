/*
 * Sets the magnifying glass as the search field's start drawable once the field is available. It
 * returns quietly when getCachedView has no search field.
 */
package com.sellerex.id.ui

import android.graphics.drawable.Drawable
import android.widget.EditText
import com.sellerex.id.R

/**
 * Puts the magnifying glass at the start of the laid-out search field, at the bounds it was given.
 */
internal class SearchFocusCallback(
    private val fragment: RegionListDialogFragment,
    private val magnifyingGlass: Drawable?
) : () -> Unit {
    override fun invoke() {
        val searchField = fragment.getCachedView(R.id.searchField) as EditText? ?: return
        searchField.setCompoundDrawablesRelative(magnifyingGlass, null, null, null)
    }
}
