/*
 * Reports a load error through the hosting main activity, skipping it when none is found.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.ui.toMainActivity

internal class LoadErrorHandler(private val fragment: ProfileSelectorFragment) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        fragment.toMainActivity()?.showError(error)
    }
}
