/*
 * Callback that receives the ErrorDialogFragment once it has been dismissed.
 */
package com.sellerex.id.ui

interface DismissListener {
    fun onDismissed(dialog: ErrorDialogFragment)
}
