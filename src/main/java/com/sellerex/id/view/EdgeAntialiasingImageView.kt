/*
 * Draws a bitmap drawable through a BitmapShader onto an antialiased rectangle inset by one dp on
 * each side, instead of through ImageView's own drawing. setImageDrawable builds the shader
 * whenever a BitmapDrawable is set. onDraw then fits the bitmap into the inner rectangle with a
 * scale-and-centre matrix before painting.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.sellerex.id.util.DensityHolder

class EdgeAntialiasingImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val matrix = Matrix()
    /**
     * Null unless the current drawable is a BitmapDrawable. onDraw paints only when it is set, and
     * super.onDraw is never called.
     */
    private var shader: BitmapShader? = null

    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        shader = (drawable as? BitmapDrawable)?.let {
            BitmapShader(it.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val drawable = this.drawable
        if (drawable is BitmapDrawable && shader != null) {
            val viewWidth = width - 2*DensityHolder.dpPx
            val viewHeight = height - 2*DensityHolder.dpPx

            val bitmap = drawable.bitmap

            matrix.reset()
            // The shorter side is scaled to fill and the longer one is centred and cropped. With a
            // 100x100 inner area, a 200x100 bitmap gets scale 1 and is shifted by (100 - 200)*0.5
            // = -50.
            if (bitmap.width > bitmap.height) {
                val scale = viewHeight/bitmap.height
                matrix.setScale(scale, scale)
                matrix.postTranslate((viewWidth - scale*bitmap.width)*0.5f, 0f)
            } else {
                val scale = viewWidth/bitmap.width
                matrix.setScale(scale, scale)
                matrix.postTranslate(0f, (viewHeight - scale*bitmap.height)*0.5f)
            }

            shader!!.setLocalMatrix(matrix)

            paint.shader = shader

            canvas?.save()
            canvas?.translate(1*DensityHolder.dpPx, 1*DensityHolder.dpPx) // Remapping from view to viewInnerRect
            canvas?.drawRect(0f, 0f, viewWidth, viewHeight, paint)
            canvas?.restore()
        }
    }
}
