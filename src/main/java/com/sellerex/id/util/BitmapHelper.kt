package com.sellerex.id.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.nio.ByteBuffer

object BitmapHelper {
    fun getMirroredRegisterArrow(context: Context): Bitmap {
        // The !! throws if the register_arrow drawable cannot be loaded. Below Lollipop it is
        // wrapped and mutated so that drawing works on its own copy.
        val arrowDrawable = AppCompatResources.getDrawable(context, R.drawable.register_arrow)!!.let { drawable ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable
            } else {
                DrawableCompat.wrap(drawable).mutate()
            }
        }
        val arrowBitmap = Bitmap.createBitmap(
            arrowDrawable.intrinsicWidth,
            arrowDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(arrowBitmap)
        arrowDrawable.setBounds(0, 0, canvas.width, canvas.height)
        arrowDrawable.draw(canvas)
        // Mirrored horizontally only for right-to-left layouts. Otherwise the scale is 1 and the
        // result is an unflipped copy.
        val scaleX = if (SupercellId.sharedServices.config.isRTL) -1f else 1f
        val matrixFlip = Matrix()
        matrixFlip.postScale(scaleX, 1f)
        return Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.width, arrowBitmap.height, matrixFlip, true)
    }

    fun createCircularDrawable(
        bitmap: Bitmap,
        startColor: Int,
        endColor: Int,
        resources: Resources
    ): Drawable {
        // The gradient shows through transparent parts of the image before the result is clipped
        // to a circle.
        val outBitmap: Bitmap = createFadedCopy(bitmap, startColor, endColor)
        val drawable = RoundedBitmapDrawableFactory.create(resources, outBitmap)
        drawable.isCircular = true
        return drawable
    }

    /**
     * Draws the bitmap over a gradient from start color to end color and reads the raw pixel data
     * from the result. Then, the callback is called with the data, its size, and the bitmap's width and height.
     */
    fun readPixelBytes(
        bitmap: Bitmap,
        startColor: Int,
        endColor: Int,
        callback: (ByteArray, Int, Int, Int) -> Unit
    ) {
        // Sized from the source bitmap. The faded copy has the same width, height and config, so
        // its pixels fit. A 100x50 ARGB_8888 bitmap with 400 row bytes needs 20000 bytes.
        val bytes = bitmap.rowBytes * bitmap.height
        val buffer = ByteBuffer.allocate(bytes)
        createFadedCopy(bitmap, startColor, endColor).copyPixelsToBuffer(buffer)
        callback(buffer.array(), bytes, bitmap.width, bitmap.height)
    }

    /**
     * Copies an image onto a linear gradient from start color to end color and returns the result.
     */
    private fun createFadedCopy(cachedBitmap: Bitmap, startColor: Int, endColor: Int): Bitmap {
        // The copy keeps the source config. drawPaint fills it with the gradient, then the image
        // is drawn on top with default blending.
        val outBitmap =
            Bitmap.createBitmap(cachedBitmap.width, cachedBitmap.height, cachedBitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outBitmap)
        val paint = Paint().apply {
            isDither = true
            // The gradient runs diagonally from the top-left corner to the bottom-right corner.
            shader = LinearGradient(
                0f,
                0f,
                cachedBitmap.width.toFloat(),
                cachedBitmap.height.toFloat(),
                startColor,
                endColor,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawPaint(paint)
        canvas.drawBitmap(cachedBitmap, 0f, 0f, null)
        return outBitmap
    }

    fun getFlagDrawable(regionCode: String, flagAtlas: Drawable, resources: Resources): Drawable? {
        val smsRegions = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SMS_REGIONS)
        // The flag's index is the region's position in the remote SMS_REGIONS list. An unknown
        // region or a missing list gives -1, and so no drawable.
        val flagId = smsRegions?.indexOf(regionCode) ?: -1
        // The flag atlas has 15 columns of 24x16 tiles, sorted from the top left to the bottom right corner.
        val bitmap = cropAtlasTile(flagAtlas, flagId, 15, 24, 16)
        return bitmap?.let {
            val trimmed = trimTransparentRight(bitmap)
            BitmapDrawable(resources, trimmed)
        }
    }

    /**
     * @param atlas A drawable which holds the flag atlas. It's bitmap property is used in this function.
     * @param flagId Index of the flag. If they are sorted from left top to right bottom corner in the atlas, this id is linear.
     * @param atlasColumns Specifies the amount of columns in the atlas.
     * @param tileWidth The width of a single tile in the atlas.
     * @param tileHeight The height of a single tile in the atlas.
     * @return If valid, returns a bitmap of the selected tile.
     */
    fun cropAtlasTile(
        atlas: Drawable,
        flagId: Int,
        atlasColumns: Int,
        tileWidth: Int,
        tileHeight: Int
    ): Bitmap? {
        // Only bitmap atlases with a non-negative id produce a tile. Anything else gives null.
        if (flagId >= 0 && atlas is BitmapDrawable) {
            val bitmap = atlas.bitmap
            val tileX = flagId % atlasColumns
            val tileY = flagId / atlasColumns
            // Scales tile coordinates when the atlas bitmap is not 24 px per column. A 720 px wide
            // atlas gives scale 2, and flagId 17 lands at tileX 2, tileY 1, which is a 48x32 crop
            // at (96, 32).
            val tileScale = (bitmap.width / atlasColumns.toFloat()) / tileWidth
            return Bitmap.createBitmap(
                bitmap,
                (tileX * tileWidth * tileScale).toInt(),
                (tileY * tileHeight * tileScale).toInt(),
                (tileWidth * tileScale).toInt(),
                (tileHeight * tileScale).toInt()
            )
        }
        return null
    }

    /** Crops the fully transparent columns off the right edge of the bitmap. */
    private fun trimTransparentRight(bitmap: Bitmap): Bitmap {
        var trimmedBitmap = bitmap
        var trimTo = bitmap.width - 1
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Scans columns from the right. The first column holding any pixel that is not exactly 0
        // fixes trimTo.
        for (x in bitmap.width - 1 downTo 0) {
            var stop = false
            for (y in bitmap.height - 1 downTo 0) {
                if (pixels[x + y * bitmap.width] != 0) {
                    trimTo = x
                    stop = true
                    break
                }
            }
            if (stop) {
                break
            }
        }

        // When the rightmost column already has content, or no column has any, the bitmap is
        // returned as is. Width 24 with the last non-zero column at 20 gives width 21.
        if (trimTo != bitmap.width - 1) {
            trimmedBitmap = Bitmap.createBitmap(bitmap, 0, 0, trimTo + 1, bitmap.height)
        }
        return trimmedBitmap
    }
}
