/*
 * Puts rows whose state is Connected before all others and calls every other pair equal, so a
 * stable sort keeps their earlier order.
 */
package com.sellerex.id.ui.profile

internal object ConnectedStateComparator : Comparator<ProfileRow> {
    override fun compare(o1: ProfileRow, o2: ProfileRow): Int {
        val stateA: Boolean = o1.state is ProfileRow.State.Connected
        val stateB: Boolean = o2.state is ProfileRow.State.Connected
        return when {
            stateA && !stateB -> -1
            !stateA && stateB -> 1
            else -> 0
        }
    }
}
