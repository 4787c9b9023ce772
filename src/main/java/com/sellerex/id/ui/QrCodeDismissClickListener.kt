/*
 * Click listener that forwards to the QR code dialog's animated dismissal.
 */
package com.sellerex.id.ui

import android.view.View

internal class QrCodeDismissClickListener(private val dialog: QrCodeDialogFragment) : View.OnClickListener {
    /**
     * Any click on the bound view dismisses with the scale-out animation.
     */
    override fun onClick(view: View) {
        dialog.dismissWithAnimation()
    }
}
