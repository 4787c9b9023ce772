/*
 * Draws a square avatar: a gradient background and a tile cut from the portraits atlas, with
 * everything outside a centred circle erased by a CLEAR-mode mask. setAvatar and
 * setBackgroundGradient can keep the old picture as the exiting one and start an animator that
 * slides the new one in from a side, and onDraw reads the animated positions to place both. The
 * mask and the animators are built in onSizeChanged, so before the first layout a requested slide
 * only swaps the picture.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.util.BitmapHelper
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.RemoteConfigKey
import kotlin.math.roundToInt

internal class AvatarView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    companion object {
        /**
         * Slide length in milliseconds for both animators.
         */
        const val ANIMATION_DURATION = 200L

        /**
         * Default side, scaled by DensityHolder.dpPx, used when no size is given and as the cap
         * under AT_MOST.
         */
        const val INTRINSIC_POINT_SIZE = 160
    }

    /**
     * Side the new picture enters from; NONE replaces the old one without sliding.
     */
    enum class AnimationState {
        NONE,
        FROM_LEFT,
        FROM_RIGHT
    }

    private var animateBg: ObjectAnimator? = null

    private var animateImage: ObjectAnimator? = null

    /**
     * Null until setAtlas is called; while it is null, setAvatar only records the name.
     */
    private var atlas: Drawable? = null

    /**
     * Public so the ObjectAnimator can set it through the name "bgPosition"; it runs from -width
     * to 0 during a slide.
     */
    var bgPosition = 0f

    private var currentBackground: GradientDrawable? = null

    private var currentImage: Bitmap? = null

    private var exitingBackground: GradientDrawable? = null

    private var exitingImage: Bitmap? = null

    var imagePosition = 0f

    /**
     * Kept so that setAtlas can apply a name set before the atlas arrived.
     */
    private var avatarName = ""

    private val canvasBounds = Rect()
    private val currentImageBounds = Rect()
    private val exitingImageBounds = Rect()
    private val enteringBgBounds = Rect()

    private var imageAnimationState: AnimationState = AnimationState.NONE
    private var bgAnimationState: AnimationState = AnimationState.NONE

    /**
     * CLEAR mode makes pixels under the mask path transparent instead of painting a colour.
     */
    private var maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private lateinit var maskPath: Path

    init {
        maskPath = Path()

        SupercellId.sharedServices.localAssetManager.loadDrawable("portraits.png", AvatarAtlasSetter(this))

        // A software layer gives the view its own bitmap, so the CLEAR mask erases only this
        // view's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        maskPath = Path()
        // With EVEN_ODD, the circle added inside the rectangle becomes a hole, so drawing the path
        // clears only what lies outside the circle.
        maskPath.fillType = Path.FillType.EVEN_ODD

        val halfWidth = w.toFloat() / 2
        val halfHeight = h.toFloat() / 2
        val radius = Math.max(halfWidth, halfHeight)

        // The rectangle reaches one width past each side, which also covers content sliding in
        // from either edge. With w = h = 200 it spans x from -200 to 400, and the circle sits at
        // (100, 100) with radius 100.
        maskPath.addRect(-w.toFloat(), 0f, w.toFloat() * 2, h.toFloat(), Path.Direction.CCW)
        maskPath.addCircle(halfWidth, halfHeight, radius, Path.Direction.CCW)

        // Drives imagePosition from -w to 0. Each update redraws, and the state returns to NONE
        // once the value reaches 0.
        animateImage = ObjectAnimator.ofFloat(this, "imagePosition", -w.toFloat(), 0f).apply {
            interpolator = PathInterpolatorCompat.create(0.5f, 0.0f, 0.65f, 1.0f)
            duration = ANIMATION_DURATION
            addUpdateListener {
                val value = it.animatedValue as Float
                if (value == 0f) imageAnimationState = AnimationState.NONE
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    exitingImage = null
                    imageAnimationState = AnimationState.NONE
                }

                override fun onAnimationCancel(animation: Animator) {
                    exitingImage = null
                    imageAnimationState = AnimationState.NONE
                }
            })
        }
        // Same slide for bgPosition. exitingBackground stays set after the slide, but onDraw
        // ignores it once bgAnimationState is NONE.
        animateBg = ObjectAnimator.ofFloat(this, "bgPosition", -w.toFloat(), 0f).apply {
            interpolator = PathInterpolatorCompat.create(0.5f, 0.0f, 0.65f, 1.0f)
            duration = ANIMATION_DURATION
            addUpdateListener {
                val value = it.animatedValue as Float
                if (value == 0f) bgAnimationState = AnimationState.NONE
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    bgAnimationState = AnimationState.NONE
                }

                override fun onAnimationCancel(animation: Animator) {
                    bgAnimationState = AnimationState.NONE
                }
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        var widthSize: Float
        var width: Int
        when (widthMode) {
            MeasureSpec.AT_MOST -> {
                widthSize = MeasureSpec.getSize(widthMeasureSpec).toFloat()
                val maxSize = INTRINSIC_POINT_SIZE * DensityHolder.dpPx

                // AT_MOST is clamped to between 1 and maxSize. With dpPx = 2, maxSize is 320, so a
                // limit of 500 gives 320 and a limit of 0 gives 1.
                widthSize = if (widthSize < 1) {
                    1f
                } else if (widthSize > maxSize){
                    maxSize
                } else {
                    widthSize
                }

                width = widthSize.roundToInt()
            }
            MeasureSpec.EXACTLY -> width = MeasureSpec.getSize(widthMeasureSpec)
            MeasureSpec.UNSPECIFIED -> width = (INTRINSIC_POINT_SIZE * DensityHolder.dpPx).roundToInt()
            else -> width = (INTRINSIC_POINT_SIZE * DensityHolder.dpPx).roundToInt()
        }

        var heightSize: Float
        var height: Int
        when (heightMode) {
            MeasureSpec.AT_MOST -> {
                heightSize = MeasureSpec.getSize(heightMeasureSpec).toFloat()
                val maxSize = INTRINSIC_POINT_SIZE * DensityHolder.dpPx

                heightSize = if (heightSize < 1) {
                    1f
                } else if (heightSize > maxSize){
                    maxSize
                } else {
                    heightSize
                }

                height = heightSize.roundToInt()
            }
            MeasureSpec.EXACTLY -> height = MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.UNSPECIFIED -> height = (INTRINSIC_POINT_SIZE * DensityHolder.dpPx).roundToInt()
            else -> height = (INTRINSIC_POINT_SIZE * DensityHolder.dpPx).roundToInt()
        }

        if (widthMode != MeasureSpec.EXACTLY
            && widthMode != MeasureSpec.AT_MOST) {
            width = height
        }

        // A width mode other than EXACTLY or AT_MOST copies the height. Either way both sides use
        // the width, so EXACTLY 300 by AT_MOST 200 measures 300 by 300.
        setMeasuredDimension(width, width)
    }

    fun setAtlas(atlas: Drawable?) {
        this.atlas = atlas

        // Reapplies the remembered name without animation, so a name set earlier shows once the
        // atlas is present.
        setAvatar(avatarName)
    }

    fun setAvatar(avatarName: String, animate: AnimationState = AnimationState.NONE) {
        this.avatarName = avatarName

        val atlas = this.atlas ?: return

        val names = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.NAMES)

        // The index is -1 when the remote list is missing or lacks the name, and it is passed on
        // to cropAtlasTile unchanged.
        val index = names?.indexOf(avatarName) ?: -1

        if (animate != AnimationState.NONE) {
            // The old bitmap must be captured before currentImage is replaced below, and the
            // animator starts only if onSizeChanged has created it.
            exitingImage = currentImage
            imageAnimationState = animate
            animateImage?.start()
        }

        currentImage = BitmapHelper.cropAtlasTile(atlas, index, 10, 90, 90)
        invalidate()
    }

    fun setBackgroundGradient(startColor: Int, endColor: Int, animate: AnimationState = AnimationState.NONE) {
        if (animate != AnimationState.NONE) {
            exitingBackground = currentBackground
            bgAnimationState = animate
            animateBg?.start()
        }

        currentBackground = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor))
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) return

        super.onDraw(canvas)

        // Every rectangle is reset to the clip bounds each frame, so offsets from the previous
        // frame do not carry over.
        canvas.getClipBounds(canvasBounds)
        canvas.getClipBounds(currentImageBounds)
        canvas.getClipBounds(exitingImageBounds)
        canvas.getClipBounds(enteringBgBounds)

        val currentBackground = this.currentBackground
        if (currentBackground != null) {
            // A slide is drawn only while a state is set, the position has not reached 0 and an
            // outgoing background exists; otherwise the current background fills the bounds.
            if (bgAnimationState != AnimationState.NONE
                && bgPosition != 0f
                && exitingBackground != null) {
                // Animate

                if (bgAnimationState == AnimationState.FROM_LEFT) {
                    // For FROM_LEFT, bgPosition runs from -width to 0, so the entering oval moves
                    // in from the left; the else branch negates the value so it enters from the
                    // right.
                    enteringBgBounds.left = bgPosition.toInt()
                    enteringBgBounds.right = enteringBgBounds.left + width
                } else {
                    enteringBgBounds.left = -bgPosition.toInt()
                    enteringBgBounds.right = enteringBgBounds.left + width
                }

                exitingBackground?.apply {
                    bounds = canvasBounds
                    draw(canvas)
                }

                currentBackground.apply {
                    bounds = enteringBgBounds
                    shape = GradientDrawable.OVAL
                    draw(canvas)
                }
            } else {
                currentBackground.apply { bounds = canvasBounds; draw(canvas) }
            }
        }

        if (currentImage != null) {
            if (imageAnimationState != AnimationState.NONE
                && imagePosition != 0f
                && exitingImage != null) {
                // Animate

                if (imageAnimationState == AnimationState.FROM_LEFT) {
                    // The two images move together. With width 200 and imagePosition -50,
                    // FROM_LEFT puts the current image at -50 to 150 and the exiting one at 150 to
                    // 350. The other side puts the current image at 50 to 250 and the exiting one
                    // at -150 to 50.
                    currentImageBounds.left = imagePosition.toInt()
                    currentImageBounds.right = currentImageBounds.left + width
                    exitingImageBounds.left = currentImageBounds.right
                    exitingImageBounds.right = exitingImageBounds.left + width
                } else {
                    currentImageBounds.left = -imagePosition.toInt()
                    currentImageBounds.right = currentImageBounds.left + width
                    exitingImageBounds.right = currentImageBounds.left
                    exitingImageBounds.left = exitingImageBounds.right - width
                }

                canvas.drawBitmap(currentImage!!, null, currentImageBounds, null)
                canvas.drawBitmap(exitingImage!!, null, exitingImageBounds, null)
            } else {
                canvas.drawBitmap(currentImage!!, null, canvasBounds, null)
            }
        }

        maskPath.moveTo(0f, 0f)

        // Drawn last, so the clear covers the background and both images outside the circle.
        canvas.drawPath(maskPath, maskPaint)
    }
}
