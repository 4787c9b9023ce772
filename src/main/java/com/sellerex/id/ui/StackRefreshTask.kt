/*
 * When restore is set and any stack entry is top-level, replaces the stack with freshly created
 * default entries; otherwise it does nothing.
 */
package com.sellerex.id.ui

internal class StackRefreshTask(private val activity: MainActivity,
                               private val restore: Boolean) : Runnable {
    override fun run() {
        val entries = activity.backStack.entries
        if (entries.any { it.isTopLevel } && restore) {
            activity.setStack(*activity.createBackStackEntries())
        }
    }
}
