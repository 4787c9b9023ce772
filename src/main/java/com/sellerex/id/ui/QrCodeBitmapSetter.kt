/*
 * A function object that puts a loaded bitmap into the dialog's qr_code_view, doing nothing when
 * the view is gone.
 */
package com.sellerex.id.ui

import android.graphics.Bitmap
import android.widget.ImageView
import com.sellerex.id.R

internal object QrCodeBitmapSetter : Function2<QrCodeDialogFragment, Bitmap, Unit> {
    override fun invoke(dialog: QrCodeDialogFragment, bitmap: Bitmap) {
        dialog.view?.findViewById<ImageView>(R.id.qr_code_view)?.setImageBitmap(bitmap)
    }
}
