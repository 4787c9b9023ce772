/*
 * Passes a loaded profile to showOnboarding, with the animated flag and whether the paired list
 * has any items.
 */
package com.sellerex.id.ui

import com.sellerex.id.model.IdProfile

internal class ProfileUpdateHandler(private val animated: Boolean) : (MainActivity, Pair<IdProfile, List<*>>) -> Unit {
    override fun invoke(activity: MainActivity,
                        result: Pair<IdProfile, List<*>>) = activity.showOnboarding(result.first,
            animated, result.second.isNotEmpty())
}
