/*
 * Retry button listener that asks the hosting MainActivity to retry, and does nothing without one.
 */
package com.sellerex.id.ui

import android.view.View

internal class MaintenanceRetryListener(private val fragment: MaintenanceModeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.toMainActivity()?.retry()
    }
}
