/*
 * Gives screens shared entry and exit animations and a toolbar that hides as the user scrolls.
 * animateIn runs the entry animation at once when the view exists; otherwise it stores the request
 * in pendingAnimation, which onViewCreated replays. animateOut returns a Deferred that completes
 * when the exit animation ends. Subclasses opt in by overriding the open view properties:
 * attachScrollListeners sends scroll deltas to onToolbarScrolled, which moves content up by at
 * most its height and sets alphaViews to the scroll fraction. toolbarTranslation and contentAlpha
 * are the state shared between scrolling, the reveal animation and saved instance state.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.estimatedScrollY
import com.sellerex.id.util.runAfterLayout
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlin.math.roundToInt

abstract class BaseFragment : Fragment() {
    /**
     * Only SLIDE_IN and FADE_IN move the view; NONE, ENTER and PAGE_CHANGED just make it opaque in
     * runEntryAnimation.
     */
    enum class AnimationIn {
        NONE,
        SLIDE_IN,
        FADE_IN,
        ENTER,
        PAGE_CHANGED
    }

    /**
     * EXIT completes the result at once without touching the view.
     */
    enum class AnimationOut {
        SLIDE_OUT,
        FADE_OUT,
        EXIT
    }

    /**
     * Treated as the toolbar: its translationY follows scrolling. When null, attachScrollListeners
     * and onViewStateRestored return early and no scroll handling happens.
     */
    protected open val content: View? = null
    /**
     * Each view gets the same alpha: 0 at the top, rising to 1 once scroll reaches
     * scrollThreshold.
     */
    protected open val alphaViews: List<View> = emptyList()
    /**
     * Divisor in normalizeScroll, in pixels. For example, a threshold of 100 and a scroll of 40
     * give alpha 0.4.
     */
    protected open val scrollThreshold = 1f
    /**
     * If both scrollView and recyclerView are set, both get listeners, but onViewStateRestored
     * reads scrollView first.
     */
    protected open val scrollView: NestedScrollView? = null
    protected open val recyclerView: RecyclerView? = null
    protected open val backButton: View? = null
    protected open val closeButton: View? = null

    /**
     * Holds the animation and navigationFromMain flag requested before the view existed; it is
     * reset to NONE after being consumed.
     */
    private var pendingAnimation: Pair<AnimationIn, Boolean> = AnimationIn.NONE to true

    /**
     * Reveal animation started by animateToolbarTo; any scroll event cancels it so finger input
     * wins.
     */
    private var toolbarAnimator: ValueAnimator? = null
    /**
     * Toolbar translationY, always between minus its height and 0, kept apart from the view so it
     * can be saved and restored.
     */
    private var toolbarTranslation = 0f
    /**
     * Last alpha applied to alphaViews; animateToolbarTo uses it as the start value.
     */
    private var contentAlpha = 1f

    fun animateIn(animation: AnimationIn, navigationFromMain: Boolean) {
        val view = view
        if (view != null) {
            runEntryAnimation(view, animation, navigationFromMain)
        } else {
            pendingAnimation = animation to navigationFromMain
        }
    }

    /**
     * For SLIDE_IN, navigationFromMain picks the motion: false slides the view up from one full
     * height below; true slides it in from half its width toward the end side while the dimmer
     * fades out.
     */
    protected open fun runEntryAnimation(view: View, animation: AnimationIn, navigationFromMain: Boolean) {
        when (animation) {
            AnimationIn.SLIDE_IN -> if (!navigationFromMain) {
                // Sizes are read inside runAfterLayout so the start offsets use the laid-out
                // height and width.
                view.runAfterLayout {
                    val height: Int = view.height
                    // Example: a height of 800 starts at translationY 800 and reaches 0 after 350
                    // ms.
                    view.setTranslationY(height.toFloat())
                    view.alpha = 1f
                    view.animate()
                            .setStartDelay(0)
                            .setDuration(350L)
                            .setInterpolator(Interpolators.easeInOut)
                            .translationY(0f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator?) {
                                    view.bringToFront()
                                }
                            })
                }
            } else {
                view.runAfterLayout {
                    val parentWidth: Int = view.width
                    // The sign mirrors the motion for RTL. Example: a width of 1080 in LTR starts
                    // at translationX 540.
                    val sign = if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) -1f else 1f
                    view.setTranslationX(sign * 0.5f * parentWidth)
                    view.alpha = 1f
                    val mainActivity = toMainActivity()
                    if (mainActivity != null) {
                        val dimmer: View? = mainActivity.findViewById(R.id.body_dimmer)
                        if (dimmer != null) {
                            dimmer.bringToFront()
                            // A hidden dimmer is forced to full opacity first so that its fade to
                            // 0 over the same 350 ms is visible.
                            if (dimmer.alpha == 0f) {
                                dimmer.alpha = 1f
                            }
                            dimmer.animate()
                                    .setStartDelay(0L)
                                    .setDuration(350L)
                                    .setInterpolator(Interpolators.easeInOut)
                                    .alpha(0f)
                        }
                    }
                    // Raised after the dimmer so the incoming view is drawn above it.
                    view.bringToFront()
                    // Elevation exists only from Lollipop, so the shadow is added only there, and
                    // only when none is set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (view.elevation == 0f) {
                            view.elevation = 8f
                        }
                    }
                    view.animate()
                            .setStartDelay(0L)
                            .setDuration(350L)
                            .setInterpolator(Interpolators.easeInOut)
                            .translationX(0f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator?) {
                                    // Clearing pendingAnimation on start means a later
                                    // onViewCreated will not replay this slide.
                                    pendingAnimation = AnimationIn.NONE to true
                                }

                                override fun onAnimationEnd(animation: Animator?) {
                                    view.elevation = 0f
                                }
                            })
                            .setUpdateListener { animation ->
                                if (animation.currentPlayTime >= 175L) {
                                    view.elevation = 0f
                                }
                            }
                }
            }
            AnimationIn.FADE_IN -> {
                view.runAfterLayout {
                    // Starts transparent and fades to opaque over 175 ms, half the slide duration.
                    view.alpha = 0f
                    view.bringToFront()
                    view.animate()
                            .setStartDelay(0)
                            .setDuration(175L)
                            .setInterpolator(Interpolators.easeOut)
                            .alpha(1f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    pendingAnimation = AnimationIn.NONE to true
                                }
                            })
                }
            }
            AnimationIn.NONE,
            AnimationIn.ENTER,
            AnimationIn.PAGE_CHANGED -> {
                // Needed because onViewCreated sets alpha to 0 before calling this method.
                view.alpha = 1f
            }
        }
    }

    /**
     * Callers can await the result before removing the fragment. It completes with true when the
     * animation ends, or exceptionally with NoViewException when there is no view.
     */
    fun animateOut(animation: AnimationOut, navigationFromMain: Boolean): Deferred<Boolean> {
        val result = CompletableDeferred<Boolean>()
        val view = view
        if (view != null) {
            runExitAnimation(view, animation, navigationFromMain, result)
        } else {
            result.completeExceptionally(NoViewException())
        }
        return result
    }

    protected open fun runExitAnimation(
        view: View,
        animation: AnimationOut,
        navigationFromMain: Boolean,
        result: CompletableDeferred<Boolean>
    ) {
        when (animation) {
            AnimationOut.SLIDE_OUT -> {
                val isRtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
                val sign = if (isRtl) -1f else 1f
                // Not from main: the view slides fully off by its width toward the end side over
                // the fading dimmer. From main: it shifts half its width the other way.
                if (!navigationFromMain) {
                    val mainActivity = toMainActivity()
                    if (mainActivity != null) {
                        val dimmer: View? = mainActivity.findViewById(R.id.body_dimmer)
                        if (dimmer != null) {
                            dimmer.setVisibility(View.VISIBLE)
                            dimmer.bringToFront()
                            if (dimmer.alpha == 0f) {
                                dimmer.alpha = 1f
                            }
                            dimmer.animate()
                                    .setStartDelay(0L)
                                    .setDuration(350L)
                                    .setInterpolator(Interpolators.easeInOut)
                                    .alpha(0f)
                        }
                    }
                    view.bringToFront()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (view.elevation == 0f) {
                            view.elevation = 8f
                        }
                    }
                    val animator = view.animate()
                            .setStartDelay(0L)
                            .setDuration(350L)
                            .setInterpolator(Interpolators.easeInOut)
                            .translationX(sign * view.width)
                            .setListener(object : AnimatorListenerAdapter() {
                                // After the slide, the dimmer is hidden and its translation reset,
                                // the shadow is removed, and only then is the result completed.
                                override fun onAnimationEnd(animation: Animator?) {
                                    val mainActivity = toMainActivity()
                                    if (mainActivity != null) {
                                        val dimmer: View? = mainActivity.findViewById(R.id.body_dimmer)
                                        if (dimmer != null) {
                                            dimmer.setVisibility(View.GONE)
                                            dimmer.setTranslationX(0f)
                                        }
                                    }
                                    view.elevation = 0f
                                    result.complete(true)
                                }
                            })
                    // Halfway through the slide the shadow is dropped, as in the entry animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animator.setUpdateListener { animation ->
                            if (animation.currentPlayTime >= 175L) {
                                view.elevation = 0f
                            }
                        }
                    }
                    animator.start()
                } else {
                    // Example: a width of 1080 in LTR ends at translationX -540.
                    val animator = view.animate()
                            .setStartDelay(0L)
                            .setDuration(350L)
                            .setInterpolator(Interpolators.easeInOut)
                            .translationX(sign * -0.5f * view.width)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    result.complete(true)
                                }
                            })
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // view.animate() reuses one animator per view, so this clears an update
                        // listener left by an earlier animation that would otherwise still change
                        // elevation.
                        animator.setUpdateListener(null)
                    }
                    animator.start()
                }
            }
            AnimationOut.FADE_OUT -> {
                val animator = view.animate()
                        .setStartDelay(0L)
                        .setDuration(175L)
                        .setInterpolator(Interpolators.linear)
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                result.complete(true)
                            }
                        })
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Clears any update listener left on the view's shared animator, as above.
                    animator.setUpdateListener(null)
                }
                animator.start()
            }
            AnimationOut.EXIT -> {
                result.complete(true)
            }
        }
    }

    /**
     * With animate false, only listeners are attached. With true, the toolbar is also animated
     * back into view and alpha moves toward the value for the current scroll.
     */
    internal fun attachScrollListeners(animate: Boolean = true) {
        val toolbar = content
        if (toolbar == null) return
        val scrollView = scrollView
        if (scrollView != null) {
            // scrollY - oldScrollY is the frame's delta, positive when content moves up.
            scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                onToolbarScrolled(this, toolbar, scrollY, scrollY - oldScrollY)
            })
            if (animate) {
                animateToolbarTo(toolbar, scrollView.scrollY)
            }
        }
        val recyclerView = recyclerView
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Counts scroll from zero at the time this listener is added, not from the list's
                // real top.
                var totalScrollY = 0

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    totalScrollY += dy
                    onToolbarScrolled(this@BaseFragment, toolbar, totalScrollY, dy)
                }
            })
            if (animate) {
                animateToolbarTo(toolbar, recyclerView.estimatedScrollY(scrollThreshold.roundToInt()))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton?.apply {
            // The back button is shown only when the main activity's stackSize exceeds 1 (no
            // activity counts as 0). INVISIBLE keeps its layout space.
            visibility = if ((toMainActivity()?.stackSize ?: 0) > 1) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        backButton?.let {
            it.setOnClickListener(::onBackClicked)
        }

        closeButton?.let {
            it.setOnClickListener(::onCloseClicked)
        }

        // Hidden first. Every branch of runEntryAnimation later sets alpha, either at once or
        // after layout.
        view.alpha = 0f
        val (animation, navigationFromMain) = pendingAnimation
        runEntryAnimation(view, animation, navigationFromMain)
        // Reset so that a later view creation does not replay the same animation.
        pendingAnimation = AnimationIn.NONE to true
        // No animation here, because onViewStateRestored runs after this method and sets
        // translation and alpha from the restored state.
        attachScrollListeners(false)
    }

    /**
     * The pagers resume only their current page, so resuming counts as being shown.
     */
    override fun onResume() {
        super.onResume()
        onShown()
    }

    /**
     * Runs the page hook before tracking; it is called from onResume and can also be called
     * directly.
     */
    fun onShown() {
        onPageShown()
        trackScreen()
    }

    open fun onPageShown() {
    }

    /**
     * Reports the screen view to analytics each time the fragment is shown.
     */
    open fun trackScreen() {
    }

    open fun onBackClicked(view: View) {
        toMainActivity()?.handleBack()
    }

    fun onCloseClicked(view: View) {
        SupercellId.dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written only when nonzero. A missing key reads back as 0 in onViewStateRestored.
        if (toolbarTranslation != 0f) {
            outState.putFloat("toolbarTranslationY", toolbarTranslation)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val toolbar = content ?: return
        // A saved value wins; without a bundle, the current field value is kept.
        toolbarTranslation = savedInstanceState?.getFloat("toolbarTranslationY", 0f) ?: toolbarTranslation
        toolbar.translationY = toolbarTranslation
        val scrollView = scrollView
        val scroll = if (scrollView != null) {
            scrollView.scrollY
        } else {
            recyclerView?.estimatedScrollY(scrollThreshold.roundToInt())
        } ?: 0
        // The translation is negative while the toolbar is hidden. Example: scroll 120,
        // translation -56 and threshold 100 give (120 - 56) / 100 = 0.64.
        setContentAlpha(normalizeScroll(scroll + toolbar.translationY))
    }

    private fun setContentAlpha(alpha: Float) {
        contentAlpha = alpha
        alphaViews.forEach {
            it.alpha = alpha
        }
    }

    /**
     * Animates translationY from its current value to 0 with ValueAnimator's default duration.
     * Alpha is interpolated linearly by elapsed fraction from contentAlpha to the scroll fraction.
     */
    private fun animateToolbarTo(toolbar: View, scroll: Int) {
        // An animator that has finished reports isStarted false, so only a running reveal blocks a
        // new one.
        if (toolbarAnimator?.isStarted == true) {
            return // ignore animation when started
        }
        toolbarAnimator?.cancel()
        toolbarAnimator = null

        val srcAlpha = contentAlpha
        val dstAlpha = normalizeScroll(scroll + 0f)
        val animator = ValueAnimator.ofFloat(toolbar.translationY, 0f)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            toolbarTranslation = value
            toolbar.translationY = value
            setContentAlpha(srcAlpha + (dstAlpha - srcAlpha) * animator.animatedFraction)
        }
        animator.start()
        toolbarAnimator = animator
    }

    /**
     * Clamps value / scrollThreshold to 0..1. Example with a threshold of 100: 150 gives 1, -20
     * gives 0, and 40 gives 0.4.
     */
    private fun normalizeScroll(value: Float): Float {
        val offset = (value / scrollThreshold).let {
            when {
                it < 0f -> 0f
                it > 1f -> 1f
                else -> it
            }
        }
        return offset
    }

    companion object {
        /**
         * Moves the toolbar against the scroll delta, clamped between -min(scroll, reservedSpace)
         * and 0. Example with height 56: from 0, scroll 30 with offset 30 gives -30. Scroll 100
         * with offset 70 gives -100, clamped to -56. Scroll 80 with offset -20 gives -36, and
         * alpha becomes normalizeScroll(44).
         */
        private fun onToolbarScrolled(fragment: BaseFragment, view: View, scroll: Int, offset: Int) {
            with(fragment) {
                toolbarAnimator?.cancel()
                toolbarAnimator = null

                // Before layout the height is unknown, so the current hidden amount serves as the
                // limit.
                val reservedSpace = if (ViewCompat.isLaidOut(view)) {
                    view.height
                } else {
                    -toolbarTranslation.roundToInt()
                }
                val minValue = -Math.min(scroll, reservedSpace).toFloat()
                val value = (toolbarTranslation - offset).let {
                    when {
                        it < minValue -> minValue
                        it > 0f -> 0f
                        else -> it
                    }
                }
                toolbarTranslation = value
                view.translationY = value
                setContentAlpha(normalizeScroll(toolbarTranslation + scroll))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Completes animateOut's Deferred exceptionally when the fragment has no view.
     */
    class NoViewException : Exception()
}
