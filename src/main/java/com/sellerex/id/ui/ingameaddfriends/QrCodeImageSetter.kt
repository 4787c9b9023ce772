/*
 * Puts a loaded QR code bitmap into the fragment's image view, and drops the bitmap without effect
 * if the view no longer exists.
 */
package com.sellerex.id.ui.ingameaddfriends

import android.graphics.Bitmap
import android.widget.ImageView
import com.sellerex.id.R

internal object QrCodeImageSetter : (IngameAddFriendsFragment, Bitmap) -> Unit {

    override fun invoke(fragment: IngameAddFriendsFragment, qrCode: Bitmap) {
        fragment.view?.findViewById<ImageView>(R.id.qr_code)?.also { imageView ->
            imageView.setImageBitmap(qrCode)
        }
    }
}
