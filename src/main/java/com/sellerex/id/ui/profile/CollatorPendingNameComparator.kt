/*
 * Orders pending-invite rows by sortName with the given string comparator; a null sortName
 * compares as empty.
 */
package com.sellerex.id.ui.profile

internal class CollatorPendingNameComparator(
    private val delegate: Comparator<in String>
) : Comparator<ProfileRow> {
    override fun compare(o1: ProfileRow, o2: ProfileRow): Int {
        return delegate.compare(o1.sortName ?: "", o2.sortName ?: "")
    }
}
