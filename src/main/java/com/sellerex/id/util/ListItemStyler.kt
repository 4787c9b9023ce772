/*
 * Styles one row of a grouped card list by its position: a lone row gets the full rounded
 * background and shadow, others get top, bottom or middle pieces with matching shadows.
 */
package com.sellerex.id.util

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.shadow.ShapeShadowCache
import com.sellerex.id.shadow.addDropShadow

fun applyListItemStyle(
    view: View?,
    isFirst: Boolean,
    isLast: Boolean,
    topMargin: Int,
    bottomMargin: Int
) {
    if (view != null) {
        // Checked first because a single-row list is both first and last.
        if (isFirst && isLast) {
            view.setBackgroundResource(R.drawable.list_container_pressable)
            view.addDropShadow()
        } else {
            if (isFirst) {
                view.setBackgroundResource(R.drawable.list_container_top_pressable)
                view.addDropShadow(shape = ShapeShadowCache.ShadowShape.TOP)
            } else if (isLast) {
                view.setBackgroundResource(R.drawable.list_container_bottom_pressable)
                view.addDropShadow(shape = ShapeShadowCache.ShadowShape.BOTTOM)
            } else {
                view.setBackgroundResource(R.drawable.list_container_middle_pressable)
                view.addDropShadow(shape = ShapeShadowCache.ShadowShape.MIDDLE)
            }
        }
        // Outer margins go only on the group's ends, and only the last row gets
        // floating_element_thickness as bottom padding; other rows have their padding reset to
        // zero.
        view.marginLayoutParams?.topMargin = if (isFirst) topMargin else 0
        view.marginLayoutParams?.bottomMargin = if (isLast) bottomMargin else 0

        val bottomPadding = if (isLast) {
            view.resources.getDimensionPixelSize(R.dimen.floating_element_thickness)
        } else 0
        view.setPadding(0, 0, 0, bottomPadding)
    }
}
