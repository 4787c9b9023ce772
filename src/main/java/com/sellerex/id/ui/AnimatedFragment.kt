/*
 * Base for fragments whose views fade in and out through BaseFragment's runEntryAnimation and
 * runExitAnimation. animateIn stores a CompletableDeferred in pendingResult and the ids to leave
 * out of the fade in transparentIds before delegating. runEntryAnimation takes that stored result
 * and sets child visibility, then either completes the result at once or schedules a FadeInAction
 * after layout. _alpha holds the current fade level and is written only through applyAlpha.
 * fadeAnimator holds the running fade, so each new entry or exit cancels the previous one first.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.view.View
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.util.runAfterLayout
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.HashMap

abstract class AnimatedFragment : BaseFragment() {
    /**
     * Set by animateIn and taken, then cleared, by the next runEntryAnimation.
     */
    internal var pendingResult: CompletableDeferred<Boolean>? = null
    internal var fadeAnimator: ValueAnimator? = null
    private var _alpha: Float = 0f
    internal val alpha: Float
        get() = _alpha
    /**
     * Ids set by animateIn and animateOut; when applyAlpha is told not to ignore them, these views
     * stay at alpha 1 while the rest fade.
     */
    internal var transparentIds = setOf<Int>()
    var fadeViews: Collection<View?> = listOf()
    /**
     * Created lazily by findCachedView and emptied in onDestroyView, so no lookup outlives the
     * view hierarchy it came from.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onDestroyView() {
        // Dropped before the view is torn down so a later applyAlpha cannot write alpha into views
        // of the destroyed hierarchy.
        fadeViews = listOf()
        super.onDestroyView()
        clearViewCache()
    }

    override fun runEntryAnimation(view: View, animation: AnimationIn, fadeInInParent: Boolean) {
        // A local copy is taken and the field cleared, so this call alone completes or hands on
        // the result.
        val pendingResult = pendingResult
        this.pendingResult = null

        // A fade still running would keep overwriting alpha after the state set below.
        fadeAnimator?.cancel()
        fadeAnimator = null

        view.alpha = 1f

        // The top entry hides its hiddenViewIds; back is also hidden at the root of the stack.
        val topHiddenIds = toMainActivity()?.backStackEntries?.lastOrNull()?.hiddenViewIds ?: emptySet()
        for (id in transparentIds + topHiddenIds) {
            val child = view.findViewById<View>(id) ?: continue
            // The back button also needs more than one stack entry: with stackSize 1 it becomes
            // INVISIBLE even when its id is not hidden, and with 2 it is shown.
            val shown = id !in topHiddenIds && (child != backButton || (toMainActivity()?.stackSize ?: 0) > 1)
            child.visibility = if (shown) View.VISIBLE else View.INVISIBLE
        }

        when (animation) {
            AnimationIn.NONE, AnimationIn.PAGE_CHANGED -> {
                // Full alpha on every fade view, transparentIds included, with no animation.
                applyAlpha(1f, true)
                pendingResult?.complete(true)
            }
            AnimationIn.SLIDE_IN, AnimationIn.FADE_IN -> {
                // Views restart from the last fade level; when fadeInInParent is false, the
                // transparentIds views are held at 1 instead. The result is handed to FadeInAction
                // rather than completed here.
                applyAlpha(alpha, fadeInInParent)
                view.runAfterLayout(FadeInAction(view, this, fadeInInParent, pendingResult))
            }
            AnimationIn.ENTER -> {
                // Same as NONE, plus the onViewEntered hook, which only this case calls.
                applyAlpha(1f, true)
                pendingResult?.complete(true)
                onViewEntered(view)
            }
            else -> {
            }
        }
    }

    final override fun runExitAnimation(view: View, animation: AnimationOut, fadeInParent: Boolean,
                                        result: CompletableDeferred<Boolean>) {
        fadeAnimator?.cancel()
        fadeAnimator = null
        when (animation) {
            AnimationOut.EXIT -> {
                // EXIT scales and fades only exitAnimatedView, if there is one, and leaves
                // fadeViews and _alpha as they are. The result completes when that ends, or at
                // once without such a view.
                exitAnimatedView()?.run {
                    animate()?.run {
                        alpha(0f)
                        scaleX(0f)
                        scaleY(0f)
                        duration = 300L
                        interpolator = Interpolators.descendAndAscend
                        withEndAction { result.complete(true) }
                        start()
                    }
                } ?: result.complete(true)
            }
            else -> {
                // The caller's flag is inverted; when the fade is not in the parent, the view is
                // raised so it draws over its siblings while fading.
                val fadeInInParent = !fadeInParent
                if (fadeInInParent) view.bringToFront()
                val startingAlpha = _alpha
                val endAlpha = 0f
                // The animator runs a 0-to-1 fraction, and the listeners get startingAlpha and
                // endAlpha to turn it into an alpha from the current level down to 0 over 350 ms.
                ValueAnimator.ofFloat(0f, 1f).run {
                    duration = 350L
                    interpolator = Interpolators.linear
                    addUpdateListener(FractionUpdateListener(this, startingAlpha, endAlpha,
                            this@AnimatedFragment, fadeInInParent, result))
                    addListener(AnimationCompletionListener(startingAlpha, endAlpha,
                            this@AnimatedFragment, fadeInInParent, result))
                    start()
                    // Kept so the next entry or exit can cancel this fade.
                    fadeAnimator = this
                }
            }
        }
    }

    /**
     * With ignoreAlphaTransparent true, every view gets value. Otherwise transparentIds views get
     * 1 and the others get value. For example, value 0.3 with transparentIds holding the back id
     * leaves back at 1 and the rest at 0.3. Null entries are skipped.
     */
    internal fun applyAlpha(value: Float, ignoreAlphaTransparent: Boolean) {
        _alpha = value
        for (view in fadeViews.filterNotNull()) {
            view.alpha = when {
                ignoreAlphaTransparent -> value
                !ignoreAlphaTransparent && view.id in transparentIds -> 1f
                else -> value
            }
        }
    }

    /**
     * A cached null counts as a miss, so an id that is missing is looked up again on each call.
     * With no root view, null is returned and nothing is cached.
     */
    fun findCachedView(viewId: Int): View? {
        val cache = viewCache ?: hashMapOf<Int, View?>().also { viewCache = it }
        var view = cache[viewId]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById<View?>(viewId)
            cache[viewId] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Hook for subclasses, called after an ENTER entry has already set full alpha.
     */
    protected open fun onViewEntered(view: View) {
    }

    /**
     * The view that EXIT scales away.
     */
    protected open fun exitAnimatedView(): View? = closeButton

    /**
     * Entry of a navigation fragment. hiddenViewIds holds the ids hidden by the entries on either
     * side of the change: runEntryAnimation hides those of the top entry and shows the others, and
     * none of them fades when going back. The result completes when the fade ends.
     */
    fun animateIn(animation: AnimationIn, forward: Boolean, hiddenViewIds: Set<Int>): Deferred<Boolean> {
        val result = CompletableDeferred<Boolean>()
        // Both fields are set before delegating, so the entry animation sees this result and these
        // ids.
        pendingResult = result
        transparentIds = hiddenViewIds
        animateIn(animation, forward)
        return result
    }

    fun animateOut(animation: AnimationOut, forward: Boolean, hiddenViewIds: Set<Int>): Deferred<Boolean> {
        // Only the ids are stored here; the Deferred comes from the two-argument animateOut.
        transparentIds = hiddenViewIds
        return animateOut(animation, forward)
    }
}
