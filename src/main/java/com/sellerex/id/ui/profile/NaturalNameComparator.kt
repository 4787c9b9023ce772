/*
 * Orders profile rows by sortName through compareNullableStrings, as a second sorting pass in
 * ProfileRowsDiffFactory.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.compareNullableStrings

internal object NaturalNameComparator : Comparator<ProfileRow> {
    override fun compare(o1: ProfileRow, o2: ProfileRow): Int =
        compareNullableStrings(o1.sortName, o2.sortName)
}
