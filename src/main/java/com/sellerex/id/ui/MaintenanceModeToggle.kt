/*
 * Moves the activity's stack into or out of maintenance mode. Entering replaces the whole stack
 * with a single maintenance entry, unless maintenance or the profile selector is already on top.
 * Leaving rebuilds the default entries only when maintenance is on top, so other screens stay as
 * they are.
 */
package com.sellerex.id.ui

import com.sellerex.id.ui.profileselector.ProfileSelectorFragment

internal class MaintenanceModeToggle(private val activity: MainActivity,
                            private val maintenance: Boolean) : Runnable {
    override fun run() {
        val topIsMaintenanceMode = activity.backStack.peek() is MaintenanceModeFragment.BackStackEntry
        val topIsProfileSelector = activity.backStack.peek() is ProfileSelectorFragment.BackStackEntry

        if (maintenance && !topIsMaintenanceMode && !topIsProfileSelector) {
            activity.setStack(MaintenanceModeFragment.BackStackEntry())
        } else if (!maintenance && topIsMaintenanceMode) {
            activity.setStack(*activity.createBackStackEntries())
        }
    }
}
