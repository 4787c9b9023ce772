/*
 * Toggles an FAQ row's description when its title is clicked and logs the click.
 */
package com.sellerex.id.ui.faq

import android.view.View
import com.sellerex.id.SupercellId
import kotlinx.android.synthetic.main.fragment_faq_item.view.*

internal class ItemClickListener(private val itemRow: View, private val text: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        itemRow.descriptionContainer.toggle()
        // isExpanded is read after the toggle; the event value is 1 when it reports expanded and 0
        // otherwise.
        SupercellId.sharedServices.analytics.trackEvent("FAQ", "click", text, if (itemRow.descriptionContainer.isExpanded()) { 1L } else { 0L })
    }
}
