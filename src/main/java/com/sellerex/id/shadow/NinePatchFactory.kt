/*
 * Builds NinePatchDrawables from plain bitmaps by writing the binary nine-patch chunk by hand, so
 * no compiled nine-patch resource is needed. Only one stretch range per axis is supported.
 */
package com.sellerex.id.shadow

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Turns the shadow bitmaps of ShadowDrawableCache and ShapeShadowCache into nine-patches.
 */
object NinePatchFactory {
    /**
     * A nine-patch of bitmap that stretches only the columns left until right and the rows top until
     * bottom; the corners and edges around them keep their size. It has no padding.
     */
    fun createNinePatch(resources: Resources, bitmap: Bitmap, left: Int, top: Int, right: Int, bottom: Int, srcName: String?): Drawable {
        // The serialized Res_png_9patch chunk: a header, two x and two y divisions, nine "no
        // colour" regions.
        val chunk = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder()).apply {
            // The size works out as 4 header bytes plus 7 ints, making 32, then 4 division ints
            // adding 16 and 9 colour ints adding 36, for 84 bytes. Each put advances the buffer
            // position, so the writes must stay in this order.
            put(1.toByte())
            put(2.toByte())
            put(2.toByte())
            put(9.toByte())
            // Offsets of the divisions and colours, and the padding: all unused here.
            repeat(7) { putInt(0) }
            // The x divisions come before the y divisions. For example, left 10 and right 20 mark
            // columns 10 until 20 as the stretchable part.
            putInt(left)
            putInt(right)
            putInt(top)
            putInt(bottom)
            repeat(9) { putInt(NO_COLOR) }
        }.array()
        return NinePatchDrawable(resources, bitmap, chunk, Rect(), srcName)
    }

    private const val NO_COLOR = 0x00000001
}
