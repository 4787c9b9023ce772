/*
 * Follows each step of an FAQ row's expand animation. It rotates the row's arrow in proportion to
 * the expand amount. While the row is expanding, it also posts a scroll that brings the row's
 * bottom into view.
 */
package com.sellerex.id.ui.faq

import android.view.View
import androidx.core.view.ViewCompat
import com.sellerex.id.view.ExpandableFrameLayout
import kotlinx.android.synthetic.main.fragment_faq.*
import kotlinx.android.synthetic.main.fragment_faq_item.view.*

internal class ExpandStateListener(private val fragment: FaqFragment, private val itemRow: View) : (Float, ExpandableFrameLayout.State) -> Unit {
    override fun invoke(expandAmount: Float, state: ExpandableFrameLayout.State) {
        // In right-to-left layouts the rotation is mirrored by flipping the sign.
        val directionSign = if (ViewCompat.getLayoutDirection(itemRow) == ViewCompat.LAYOUT_DIRECTION_RTL) -1f else 1f
        // The arrow sits at 90 degrees when collapsed. At full expansion it reaches -90 in
        // left-to-right layouts, or 270 in right-to-left (90 - 180 * 1 * -1).
        itemRow.titleArrow.rotation = 90f - 180f * expandAmount * directionSign

        if (state == ExpandableFrameLayout.State.EXPANDING) {
            val scrollView = fragment.faqScrollView
            val contentContainer = fragment.faqContainer
            val paddingBottom = contentContainer.paddingBottom
            // The container's bottom padding is passed along, so the row ends that far above the
            // viewport's bottom edge.
            scrollView.post(ScrollToItemRunnable(scrollView, itemRow, paddingBottom, expandAmount))
        }
    }
}
