/*
 * Failure callback for PIN validation that shows the error through the main activity, if one is
 * attached.
 */
package com.sellerex.id.ui.login

import com.sellerex.id.ui.toMainActivity

internal object ShowValidationErrorAction : ((PinEntryFragment, Exception) -> Unit) {
    override fun invoke(fragment: PinEntryFragment, error: Exception) {
        fragment.toMainActivity()?.showError(error)
    }
}
