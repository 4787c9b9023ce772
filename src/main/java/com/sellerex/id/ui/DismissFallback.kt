/*
 * Dismisses the region list dialog directly through dismissSuper, and does nothing once the
 * fragment is no longer added.
 */
package com.sellerex.id.ui

/**
 * Closes the dialog at once; a fragment already gone is left alone.
 */
internal class DismissFallback(private val fragment: RegionListDialogFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.isAdded) fragment.dismissSuper()
    }
}
