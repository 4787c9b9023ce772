/*
 * Decodes one camera frame as a QR code: the bitmap's pixels are copied into an int array, read as
 * luminance, binarized and passed to the QR reader. It is a function object, so it can be passed
 * where a call returning a string is expected, as ScanCodeFragment does with async.
 */
package com.sellerex.id.ui.scancode

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads the text of the QR code in one camera frame; null when the frame holds no readable code.
 */
internal class QrCodeDecoder(private val frame: Bitmap) : () -> String? {
    override fun invoke(): String? {
        // One int per pixel, width times height; for example, a 640 by 480 frame takes 307200
        // ints.
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        return try {
            QRCodeReader().decode(image).text
        } catch (e: ReaderException) {
            null
        }
    }
}
