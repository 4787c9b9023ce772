/*
 * Makes the panel and dimmer visible, then refreshes panel margins and head size as InsetsListener
 * does on inset changes.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.R

internal class PanelRevealAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<View>(R.id.panel).run {
            visibility = View.VISIBLE
        }
        activity.findViewById<View>(R.id.dimmer)!!.run {
            visibility = View.VISIBLE
        }
        activity.updatePanelMargins()
        activity.updateHeadSize()
    }
}
