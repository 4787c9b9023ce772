/*
 * Draws an animated panel backdrop. It has a radial gradient clipped to a rectangle with rounded
 * top corners, icon sprites that drift diagonally across it in two lanes, and a white overlay on
 * top that fades in and out. Icon and shadow bitmaps load asynchronously at construction, and each
 * load, bounds change and visibility change calls startCycle, which starts sprites only once
 * isReady passes. Each draw advances sprites by wall-clock time, drops finished ones, counts down
 * per-lane timers that spawn replacements, and invalidates itself so frames keep coming while
 * sprites are faded in. setShown drives the overlay, while setVisible fades sprites in or out, and
 * a full fade-out clears them.
 */
package com.sellerex.id.shadow

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSortOfATablet
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.RootFrameLayout
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sqrt
import kotlin.random.Random

internal class BackdropDrawable(internal val mainActivity: MainActivity) : Drawable() {
    companion object {
        /**
         * Converts between the panel's axes and the 45-degree frame that sprites move in.
         */
        private val SQRT2 = sqrt(2.0).toFloat()
        private val LARGE_ICON_NAMES = listOf<String>("AppIcon_scroll.png", "AppIcon_reef.png", "AppIcon_magic.png", "AppIcon_soil.png", "AppIcon_laser.png")
        private val SMALL_ICON_NAMES = listOf<String>("small_icon_1.png", "small_icon_2.png", "small_icon_3.png", "small_icon_4.png")
        private val GRADIENT_COLORS = intArrayOf(Color.parseColor("#5BC5E8"), Color.parseColor("#3780BD"), Color.parseColor("#103A8B"), Color.parseColor("#021847"))
        /**
         * Each stop pairs with the GRADIENT_COLORS entry at the same index, and RadialGradient
         * rejects arrays of different lengths.
         */
        private val GRADIENT_STOPS = floatArrayOf(0.0f, 0.222f, 0.557f, 1.0f)
    }

    /**
     * Only a changed value rebuilds the clip path from the current bounds and redraws.
     */
    var cornerRadius: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                updateClipPath(bounds)
                invalidateSelf()
            }
        }

    private var endX = 0.0f
    /**
     * Width of each lane's band across the travel direction, set in onBoundsChange; while it is
     * still 0, isReady keeps sprites from starting.
     */
    private var maxHeight = 0.0f
    /**
     * startCycle may recompute this, and it then sets smallScale to exactly half of it.
     */
    private var largeScale = 1.0f
    private var smallScale = 1.0f
    /**
     * Last random pick in each size; -1 means no pick yet, so the first random draw never retries.
     */
    private var largeIndex = -1
    private var smallIndex = -1
    private val tempRect = RectF()
    /**
     * The overlay: alpha 255 hides the backdrop completely and 0 shows it fully.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(mainActivity, R.color.white) }
    private val shaderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isDither = true }
    /**
     * Starts at 0, so no sprites are drawn or animated until setDimmed(true) fades this in.
     */
    private val spritePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 0
        isDither = true
    }
    private val clipPath = Path()
    /**
     * Read once at construction, and onBoundsChange multiplies it by 1.25 for the gradient radius.
     */
    private val gradientRadius: Int = PanelWidthProvider(this).invoke()
    /**
     * Computed on first read and cached for the drawable's lifetime, so later layout or inset
     * changes do not update it. Only sprite paths use it, while the gradient and clip use the rect
     * passed to onBoundsChange.
     */
    private val boundsLazy = lazy<Rect> {
        val rtl: Boolean
        val resources = mainActivity.resources

        if (resources.isMobileLandscape) {
            val displayMetrics = DisplayMetrics()
            val windowManager = mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val rootFrameLayout = mainActivity.findViewById<View>(R.id.root_layout) as RootFrameLayout
            if (ViewCompat.getLayoutDirection(rootFrameLayout) == View.LAYOUT_DIRECTION_RTL) {
                rtl = true
            } else {
                rtl = false
            }
            val insets = rootFrameLayout.systemWindowInsets
            // In RTL the left and right insets are swapped, so splitOffset gets the start-side
            // inset first; rightInset is then added to the result.
            val panelWidth = BackStack.Entry.splitOffset(rootFrameLayout.getWidth(), if (rtl) insets.right else insets.left, if (rtl) insets.left else insets.right) + mainActivity.rightInset
            return@lazy Rect(0, 0, panelWidth, displayMetrics.heightPixels)
        } else if (resources.isSortOfATablet) {
            val dimensionPixelSize = mainActivity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
            return@lazy Rect(0, 0, dimensionPixelSize, mainActivity.contentHeight())
        } else {
            val displayMetrics = DisplayMetrics()
            val windowManager = mainActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            return@lazy Rect(0, 0, displayMetrics.widthPixels, mainActivity.contentHeight())
        }
    }
    private val boundsRect: Rect get() = boundsLazy.value
    private var shown = false
    private val largeIcons = LinkedHashMap<String, Bitmap>()
    private val smallIcons = LinkedHashMap<String, Bitmap>()
    private var sprites = emptyList<AnimatedIcon>()
    /**
     * Multiplies every sprite duration, so at 2 a large sprite crosses in 30 to 33 seconds.
     */
    private var speedFactor = 2.0f
    private var hasBounds = false
    private var visible = false
    private var dimmed = false
    private var fadeAnimator: Animator? = null
    private var dimAnimator: Animator? = null
    private var largeShadowBitmap: Bitmap? = null
    private var smallShadowBitmap: Bitmap? = null
    /**
     * Milliseconds until each lane spawns again; draw counts a timer down only while it is above
     * zero.
     */
    private var frontTimer = 0L
    private var backTimer = 0L
    /**
     * startCycle resets this so the first step does not include time spent waiting before the
     * cycle began.
     */
    private var lastFrameTime = 0L
    private var frontOffset = 0.0f
    private var leftEdge = 0.0f
    private var backOffset = 0.0f

    init {
        loadIcons()
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    /**
     * The rounded corners and a fading overlay let what is beneath show.
     */
    override fun getOpacity(): Int { return PixelFormat.TRANSLUCENT }

    /**
     * Hiding fades sprites out through setDimmed(false), and they are cleared only when that fade
     * reaches alpha 0.
     */
    fun setVisible(visible: Boolean) {
        this.visible = visible
        if (visible) startCycle() else setDimmed(false)
    }

    // Showing the backdrop fades the white overlay out; hiding it fades the overlay back in.
    fun setShown(show: Boolean, animate: Boolean) {
        val targetAlpha = if (show) 0 else 255
        // When the state is unchanged, an animated call leaves any running fade alone, while a
        // non-animated call cancels it and snaps to the target.
        if (show == shown) {
            if (!animate) {
                val animator = fadeAnimator
                if (animator != null) {
                    animator.cancel()
                }
                fadeAnimator = null
                setPaintAlpha(targetAlpha)
            }
            return
        }
        shown = show
        val animator = fadeAnimator
        if (animator != null) {
            animator.cancel()
        }
        fadeAnimator = null
        if (animate) {
            // Starting from the current alpha lets a reversal mid-fade continue from where it is
            // instead of jumping.
            val ofInt = ValueAnimator.ofInt(fillPaint.alpha, targetAlpha)
            ofInt.addUpdateListener(ValueAnimator.AnimatorUpdateListener { setPaintAlpha(ofInt.animatedValue as Int) })
            mainActivity.runOnUiThread { ofInt.start() }
            fadeAnimator = ofInt
            return
        }
        setPaintAlpha(targetAlpha)
    }

    private fun setPaintAlpha(alpha: Int) {
        if (fillPaint.alpha != alpha) {
            fillPaint.alpha = alpha
        }
        // Invalidates even when the alpha is unchanged.
        invalidateSelf()
    }

    private fun isReady(): Boolean {
        return visible && hasBounds && maxHeight > 0.0f && largeIcons.isNotEmpty() && smallIcons.isNotEmpty() && largeShadowBitmap != null && smallShadowBitmap != null
    }

    private fun setDimmed(dimmed: Boolean) {
        // Here dimmed true fades sprites in to alpha 77 and false fades them to 0. The flag also
        // stops startCycle from starting a second cycle while one is running.
        if (dimmed != this.dimmed) {
            this.dimmed = dimmed
            val targetAlpha = if (dimmed) 77 else 0
            dimAnimator?.cancel()
            dimAnimator = null
            val ofInt = ValueAnimator.ofInt(spritePaint.alpha, targetAlpha)
            ofInt.addUpdateListener(ValueAnimator.AnimatorUpdateListener { setSpritePaintAlpha(ofInt.animatedValue as Int) })
            mainActivity.runOnUiThread { ofInt.start() }
            dimAnimator = ofInt
        }
    }

    private fun setSpritePaintAlpha(alpha: Int) {
        if (spritePaint.alpha != alpha) {
            spritePaint.alpha = alpha
            // Emptying the list at 0 means the next startCycle spawns onto a clean slate; lane
            // timers keep their values but are not counted while alpha is 0.
            if (alpha == 0) {
                sprites = emptyList<AnimatedIcon>()
            }
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        // When the overlay is fully opaque the gradient and sprites would be hidden, so they are
        // skipped.
        if (fillPaint.alpha < 255) {
            canvas.drawPath(clipPath, shaderPaint)
            if (spritePaint.alpha > 0) {
                canvas.save()
                canvas.clipPath(clipPath)
                // Rotates about the canvas origin, so each sprite's x runs along the diagonal and
                // its y across it.
                canvas.rotate(-45.0f)
                // Shadows are drawn in their own pass before any icon, so no shadow is painted
                // over an icon.
                for (sprite in sprites) {
                    val shadowImage = sprite.shadowImage
                    val halfWidth = (sprite.shadowImage.getScaledWidth(canvas) * sprite.scale) * 0.5f
                    val halfHeight = (sprite.shadowImage.getScaledHeight(canvas) * sprite.scale) * 0.5f
                    tempRect.set(sprite.shadowX - halfWidth, sprite.shadowY - halfHeight, sprite.shadowX + halfWidth, sprite.shadowY + halfHeight)
                    canvas.drawBitmap(shadowImage, null, tempRect, spritePaint)
                }
                for (sprite in sprites) {
                    val image = sprite.image
                    val halfWidth = (sprite.image.getScaledWidth(canvas) * sprite.scale) * 0.5f
                    val halfHeight = (sprite.image.getScaledHeight(canvas) * sprite.scale) * 0.5f
                    tempRect.set(sprite.currentX - halfWidth, sprite.y - halfHeight, sprite.currentX + halfWidth, sprite.y + halfHeight)
                    canvas.drawBitmap(image, null, tempRect, spritePaint)
                }
                canvas.restore()
                // Time is measured only here, so sprites move only while frames are drawn, and a
                // gap between draws is added whole to the next step.
                val systemTime = System.currentTimeMillis()
                val elapsed = systemTime - lastFrameTime
                lastFrameTime = systemTime
                for (sprite in sprites) {
                    // Each sprite advances by the fraction elapsed / duration; for example a 16 ms
                    // frame against a duration of 31000 adds about 0.0005.
                    sprite.animationPosition += elapsed.toFloat() / sprite.duration.toFloat()
                }
                // Sprites past 1 have finished their path; filtering builds a new list rather than
                // editing the old one.
                sprites = sprites.filterNot { it.animationPosition > 1.0f }
                // A lane timer that crosses zero spawns one sprite, and addSprite sets it again to
                // at least 1 ms, so each lane keeps spawning.
                if (frontTimer > 0) {
                    frontTimer -= elapsed
                    if (frontTimer <= 0) refreshSprites(frontLane = true)
                }
                if (backTimer > 0) {
                    backTimer -= elapsed
                    if (backTimer <= 0) refreshSprites(frontLane = false)
                }
                // Requesting the next frame keeps the animation going; it stops only when
                // spritePaint alpha is 0 or the overlay is opaque.
                invalidateSelf()
            }
        }
        if (fillPaint.alpha > 0) {
            canvas.drawPath(clipPath, fillPaint)
        }
    }

    override fun onBoundsChange(rect: Rect?) {
        rect ?: return
        // The gradient is centred on the bottom-left corner of the bounds.
        shaderPaint.shader = RadialGradient(0.0f, rect.height().toFloat(), 1.25f.times(gradientRadius.toFloat()), GRADIENT_COLORS, GRADIENT_STOPS, Shader.TileMode.CLAMP)
        updateClipPath(rect)
        hasBounds = true
        // On the first bounds change maxHeight is still 0, so this call returns early, and the
        // call at the end runs with the new geometry.
        startCycle()
        // Length of the panel measured along the 45-degree direction the sprites travel in.
        val width = boundsRect.width().toFloat()
        val height = boundsRect.height().toFloat()
        val diagonal = sqrt((width * width) + (height * height))
        val invSq2 = 1 / SQRT2
        val rot = atan(height / width) - (PI.toFloat() / 4.0f)
        // The atan and cos steps reduce to (width + height) / √2, for example 2121.3 for a 1080 by
        // 1920 panel.
        val travelLength = diagonal * cos(rot)
        frontOffset = invSq2 * (DensityHolder.dpPx * 10.0f)
        leftEdge = (travelLength / 2.0f) - ((15.0f * DensityHolder.dpPx) * invSq2)
        backOffset = (travelLength / 2.0f) + ((15.0f * DensityHolder.dpPx) * invSq2)
        endX = travelLength - ((invSq2 * DensityHolder.dpPx) * 10.0f)
        // With dpPx 3 and travelLength 2121.3, frontOffset is 21.2, backOffset 1092.5 and
        // maxHeight 1007.7. The front band therefore spans about 21 to 1029 and the back band
        // about 1092 to 2100.
        maxHeight = (travelLength / 2.0f) - (25 * DensityHolder.dpPx * invSq2)
        startCycle()
    }

    // Only the top corners are rounded.
    private fun updateClipPath(rect: Rect) {
        clipPath.reset()
        if (cornerRadius > 0.0f) {
            val radii = FloatArray(8)
            for (i in radii.indices) {
                // Path radii run top-left, top-right, bottom-right, bottom-left, with two values
                // each, so indexes 0 to 3 cover the top corners.
                radii[i] = if (i < 4) cornerRadius else 0.0f
            }
            clipPath.addRoundRect(RectF(rect), radii, Path.Direction.CW)
        } else {
            clipPath.addRect(RectF(rect), Path.Direction.CW)
        }
    }

    private fun loadIcons() {
        // Every load finishes on its own, stores its bitmap by name and retries startCycle, so the
        // cycle starts after the last needed asset arrives, in any order. LinkedHashMap keeps
        // arrival order, which is what the random indexes refer to. If every icon of one size, or
        // either shadow, fails to load, isReady stays false.
        for (name in LARGE_ICON_NAMES) {
            loadBitmap(SupercellId.sharedServices.localAssetManager, name).successUiWith { bitmap ->
                largeIcons[name] = bitmap
                startCycle()
            }
        }

        for (name in SMALL_ICON_NAMES) {
            loadBitmap(SupercellId.sharedServices.localAssetManager, name).successUiWith { bitmap ->
                smallIcons[name] = bitmap
                startCycle()
            }
        }
        loadBitmap(SupercellId.sharedServices.localAssetManager, "AppIcon_shadow.png").successUiWith { bitmap ->
            largeShadowBitmap = bitmap
            startCycle()
        }
        loadBitmap(SupercellId.sharedServices.localAssetManager, "small_icon_shadow.png").successUiWith { bitmap ->
            smallShadowBitmap = bitmap
            startCycle()
        }
    }

    private fun startCycle() {
        // Only the first ready caller gets past this; later calls from loads or bounds changes
        // return while sprites are faded in.
        if (!dimmed && isReady()) {
            setDimmed(true)
            largeIcons.values.firstOrNull()?.let { bitmap ->
                val height = bitmap.height.toFloat()
                // Example: with maxHeight 1007.7 and a 512 px tall icon, 0.9 × 1007.7 / 512 gives
                // 1.77, so large sprites use 1.77 and small ones 0.89. Heights already between 85%
                // and 90% of maxHeight keep the current scales, and only the first-arrived large
                // icon is measured.
                if (height > 0.9f * maxHeight || height < 0.85f * maxHeight) {
                    largeScale = ((0.9f * maxHeight) / height).coerceIn(0.01f, 2.0f)
                    smallScale = largeScale / 2.0f
                }
            }
            spawnSprites()
            lastFrameTime = System.currentTimeMillis()
        }
    }

    private fun spawnSprites() {
        // The first large sprite is the current game's icon. If that name was never loaded,
        // addLargeSprite falls back to a random large icon.
        addLargeSprite(frontLane = false, timeBoost = 0.5f, imageName = "AppIcon_${SupercellId.sharedServices.config.game}.png")
        // With these boosts each lane's first timer is 0.1 of its sprite's duration (0.6 − 0.5 and
        // 0.4 − 0.3), so the next sprites follow soon.
        addSmallSprite(frontLane = true, timeBoost = 0.3f)
    }

    private fun refreshSprites(frontLane: Boolean) {
        // A large sprite is forced whenever none is on screen; otherwise there is a 1 in 3 chance.
        if (sprites.count { it.large } < 1 || Random.nextInt(3) == 0) {
            addLargeSprite(frontLane, 0.0f, null)
        } else {
            addSmallSprite(frontLane, 0.0f)
        }
    }

    /**
     * Returns a random centre that keeps the whole scaled icon inside 0 to maxHeight, or the
     * band's middle when the icon is at least as tall as the band. Example: a 256 px icon at scale
     * 0.886 has a half-height of 113.4, so with maxHeight 1007.7 the centre falls between 113.4
     * and 894.3.
     */
    private fun computeOffset(bitmap: Bitmap, large: Boolean): Float {
        val verticalOffset = bitmap.height * 0.5f * if (large) largeScale else smallScale
        val maxOffset = maxHeight - verticalOffset
        return if (verticalOffset < maxOffset) {
            verticalOffset + (maxOffset - verticalOffset) * Random.nextFloat()
        } else {
            maxHeight * 0.5f
        }
    }

    private fun addLargeSprite(frontLane: Boolean, timeBoost: Float, imageName: String?) {
        val bitmap = imageName?.let { largeIcons[it] } ?: (largeIcons.size.let { listSize ->
                // Up to 100 tries to avoid repeating the previous icon.
                var attempts = 100
                var index = largeIndex
                // With only one loaded icon, every try returns the repeat, and the attempt cap is
                // what ends the loop.
                while (index == largeIndex && attempts > 0) {
                    index = Random.nextInt(listSize)
                    attempts--
                }
                // A named pick that is found skips this block and leaves largeIndex unchanged.
                largeIndex = index
                largeIcons.values.toList()[index]
            }
        )
        addSprite(bitmap, large = true, frontLane, timeBoost)
    }

    private fun addSmallSprite(frontLane: Boolean, timeBoost: Float) {
        smallIcons.size.let { listSize ->
            var attempts = 100
            var index = smallIndex
            while (index == smallIndex && attempts > 0) {
                index = Random.nextInt(listSize)
                attempts--
            }
            smallIndex = index
            addSprite(smallIcons.values.toList()[index], large = false, frontLane, timeBoost)
        }
    }

    private fun addSprite(bitmap: Bitmap, large: Boolean, frontLane: Boolean, timeBoost: Float) {
        // Both shadows are set before any spawn, because spawning begins only after isReady passes
        // and nothing clears them.
        val shadowBitmap = (if (large) largeShadowBitmap else smallShadowBitmap)!!
        val scale = if (large) largeScale else smallScale
        val scaledWidth = maxOf(bitmap.width, shadowBitmap.width) * scale
        val scaledHeight = maxOf(bitmap.height, shadowBitmap.height) * scale
        val offset = computeOffset(bitmap, large) + if (frontLane) frontOffset else backOffset
        // Path length in the rotated frame: the panel width plus the sprite width, stretched by
        // √2, plus the sprite height. sourceX starts this far before the lane offset, less half
        // the sprite's size.
        val maxOffset = ((boundsRect.width() + scaledWidth) * SQRT2) + scaledHeight
        val sourceX = -offset - ((scaledWidth + scaledHeight) * 0.5f)
        val targetX = sourceX + maxOffset
        val baseDuration = if (large) 15.0f else 8.0f
        val duration = baseDuration + (if (large) Random.nextFloat() * 1.5f else Random.nextFloat())
        // Example: a large base of 15 plus 1.0 random gives 16, times speedFactor 2 gives 32000
        // ms.
        val millis = (duration * speedFactor * 1000.0f).toLong()
        // The next sprite of this layer is spawned once part of this one's travel time has passed.
        val timerMillis = maxOf(1.0f, (millis * ((if (large) 0.6f else 0.4f) - timeBoost))).toLong()
        // For 32000 ms a large sprite sets its lane timer to 19200 ms with no boost and 3200 ms
        // with a boost of 0.5; a boost larger than the fraction falls to the 1 ms floor.
        if (frontLane) frontTimer = timerMillis else backTimer = timerMillis
        // The shadow offset grows with the sprite scale, so shadows stay proportional at any size.
        val shadowOffset = DensityHolder.dpPx * (if (large) 50.0f else 30.0f) * scale
        sprites = sprites + AnimatedIcon(bitmap, large, shadowBitmap, shadowOffset, scale, sourceX, targetX, offset, millis, timeBoost)
    }
}
