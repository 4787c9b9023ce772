/*
 * Ignores its argument and re-runs ProfileFragment.onAccountChanged with the current shared
 * profile.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId

internal class ProfileCallback(val fragment: ProfileFragment) : (Any?) -> Unit
{
    override fun invoke(value: Any?) {
        ProfileFragment.onAccountChanged(fragment, SupercellId.sharedServices.profile.value)
    }
}
