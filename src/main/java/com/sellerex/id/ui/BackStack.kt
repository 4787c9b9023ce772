/*
 * Keeps an ordered stack of entries and mirrors its top entry into three fragment containers
 * (navigation, head and body) through the support fragment manager. Each entry names its fragment
 * classes, and those class names double as fragment tags, so entries sharing a class share one
 * fragment. push, pop and setStack replace the entries list and call applyTransition. It removes
 * fragments of entries that left, detaches those still stacked, attaches or creates the top
 * entry's three fragments and, when animating, plays in and out animations. After those animations
 * end, updateFragments detaches or removes the previous entry's fragments and clears
 * isTransitioning.
 */
package com.sellerex.id.ui

import android.content.res.Resources
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.addArgument
import com.sellerex.id.util.dropLast
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.plus
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.math.roundToInt

/**
 * Constructor entries form the initial stack, and the last one is shown at once without animation;
 * animateChangeCallback runs after each animated transition.
 */
class BackStack(
    private val mainActivity: MainActivity,
    private val supportFragmentManager: FragmentManager,
    private val animateChangeCallback: () -> Unit,
    vararg entries: Entry
) {

    internal companion object

    // Detaches the fragments of an entry that is still on the stack, removes them otherwise
    private fun updateFragments(entries: List<Entry>, entry: Entry,
                                updateNavigation: Boolean, updateHead: Boolean, updateBody: Boolean) {
        // Only the parts flagged as changed are touched: with headChanged false the previous head
        // fragment is also the current one and must stay attached.
        val transaction = this.supportFragmentManager.beginTransaction().disallowAddToBackStack()
        // Here entries is the stack after the transition, and contains uses equals, so an entry
        // still stacked has its fragments detached rather than removed and kept in the manager for
        // a later reattach.
        if (entries.contains(entry)) {
            if (updateNavigation) {
                val fragment = this.supportFragmentManager.findFragmentByTag(navigationTag(entry))
                if (fragment != null && !fragment.isDetached) {
                    transaction.detach(fragment)
                }
            }
            if (updateHead) {
                val fragment = this.supportFragmentManager.findFragmentByTag(headTag(entry))
                if (fragment != null && !fragment.isDetached) {
                    transaction.detach(fragment)
                }
            }
            val fragment = this.supportFragmentManager.findFragmentByTag(entry.bodyFragmentName)
            if (updateBody && fragment != null && !fragment.isDetached) {
                transaction.detach(fragment)
            }
        } else {
            if (updateNavigation) {
                val fragment = this.supportFragmentManager.findFragmentByTag(navigationTag(entry))
                if (fragment != null) {
                    transaction.remove(fragment)
                }
            }
            if (updateHead) {
                val fragment = this.supportFragmentManager.findFragmentByTag(headTag(entry))
                if (fragment != null) {
                    transaction.remove(fragment)
                }
            }
            val fragment = this.supportFragmentManager.findFragmentByTag(entry.bodyFragmentName)
            if (updateBody && fragment != null) {
                transaction.remove(fragment)
            }
        }
        // This runs after transition animations end, when state may already be saved, so it
        // commits allowing state loss instead of throwing.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Each fragment created here carries its entry under the argument key "backStackEntry".
     */
    private fun newHeadFragment(entry: Entry): BaseFragment {
        return entry.createHeadFragment(this.mainActivity)
                .addArgument("backStackEntry", entry)
    }

    internal fun createBodyFragment(entry: Entry): BaseFragment {
        return entry.createBodyFragment(this.mainActivity)
                .addArgument("backStackEntry", entry)
    }

    /**
     * Instantiates the navigation class by name, so it needs a constructor Fragment.instantiate
     * can call, and the cast fails if it is not a NavigationBaseFragment.
     */
    internal fun createFragment(entry: Entry): NavigationBaseFragment {
        val fragment = Fragment.instantiate(this.mainActivity,
                entry.navigationFragmentClass(this.mainActivity.resources).name) as NavigationBaseFragment
        return fragment.addArgument("backStackEntry", entry)
    }

    /**
     * Runs before the entries property below is initialised, so here entries is the constructor
     * vararg and nothing called from this block may read the property. With animate false,
     * previous is null and no async cleanup is started.
     */
    init {
        removeStaleFragments(entries.toCollection(ArrayList<Entry>()))
        applyTransition(emptyList(), entries.asList(), forward = true, animate = false)
    }

    /**
     * One stack level: its fragment classes, layout sizing and whether its body slides. Its class
     * names serve as fragment tags, so two entries with the same body class share one body
     * fragment.
     */
    abstract class Entry : Parcelable {

        open val isPersistent: Boolean = false
        open val isFullScreen: Boolean = false
        open val isTopLevel: Boolean = false

        /**
         * Merged with the other entry's set during a transition and passed to the navigation
         * fragment's animations; by default it holds the navigation close button.
         */
        open val hiddenViewIds: Set<Int> = setOf(R.id.navigation_close_button)

        open fun computeOffset(resources: Resources, width: Int, left: Int, right: Int): Int {
            return splitOffset(width, left, right)
        }

        open fun navigationFragmentClass(resources: Resources): Class<out NavigationBaseFragment> {
            return NavigationFragment::class.java
        }

        open fun createHeadFragment(mainActivity: MainActivity): BaseFragment {
            return Fragment.instantiate(mainActivity, headFragmentClass(mainActivity.resources).name) as BaseFragment
        }

        open fun createBodyFragment(mainActivity: MainActivity): BaseFragment {
            return Fragment.instantiate(mainActivity, bodyFragmentClass.name) as BaseFragment
        }

        /**
         * Also used as the body fragment's tag, so overriding it changes which body fragment is
         * found and reused.
         */
        open val bodyFragmentName: String
            get() = bodyFragmentClass.name

        fun navigationFragmentName(resources: Resources): String {
            return navigationFragmentClass(resources).name
        }

        open fun headFragmentName(resources: Resources): String {
            return headFragmentClass(resources).name
        }

        open fun getDefaultOffset(width: Int, height: Int, measuredWidth: Int): Int = 0

        /**
         * The panel's top offset on portrait phones; 0 by default.
         */
        open fun getOffset(resources: Resources, width: Int, left: Int, right: Int): Int {
            return 0
        }

        open fun hasHeader(resources: Resources): Boolean {
            return false
        }

        abstract fun computeSize(resources: Resources, width: Int, left: Int, right: Int): Int

        /**
         * Decides whether a forward move into this entry, or a backward move out of it, slides the
         * body instead of fading it.
         */
        abstract fun isAnimated(): Boolean

        open fun isBodyVisible(resources: Resources): Boolean {
            return true
        }

        abstract fun headFragmentClass(resources: Resources): Class<out BaseFragment>

        abstract val bodyFragmentClass: Class<out BaseFragment>

        companion object {

            // 45% of the space between the insets, kept at least 180dp and leaving at least 300dp
            fun splitOffset(width: Int, left: Int, right: Int): Int {
                // With dpPx 2, width 1000 and no insets: available is 1000, offset 450, min 360
                // and max 400, so the result is 400. With width 600, offset 270 is below min 360,
                // giving 360. Below 400dp available, 45% falls under 180dp, so the minimum is
                // returned even when it leaves less than 300dp.
                val available = (width - left - right).toFloat()
                var offset = 0.45f * available
                val min = 180 * DensityHolder.dpPx
                val max = available - 300 * DensityHolder.dpPx
                if (offset < min) {
                    offset = min
                } else if (offset > max) {
                    offset = max
                }
                // The offset is measured from the left inset, so left is added back.
                return left + offset.roundToInt()
            }
        }
    }

    /**
     * push, pop and setStack assign it a new value and pass the prior one to applyTransition as
     * the old stack.
     */
    var entries: ArrayList<Entry> = entries.toCollection(ArrayList<Entry>())
    /**
     * Set only by a transition that has a previous entry, and cleared when its animations end or
     * fail.
     */
    var isTransitioning: Boolean = false
        private set

    /**
     * Removes fragments in the three containers whose tag matches no initial entry, such as
     * fragments still held by the manager from an earlier stack. It uses commit, so it must run
     * before state is saved.
     */
    private fun removeStaleFragments(entries: ArrayList<Entry>) {
        val ids: Set<Int> = setOf(R.id.navigation, R.id.head, R.id.body)
        val tags: Set<String> = entries.flatMap { tagsOf(it) }.toSet()
        val staleFragments = this.supportFragmentManager.fragments.filter { ids.contains(it.id) && !tags.contains(it.tag) }
        if (staleFragments.isNotEmpty()) {
            val transaction = this.supportFragmentManager.beginTransaction().disallowAddToBackStack()
            for (fragment in staleFragments) {
                transaction.remove(fragment)
            }
            transaction.commit()
        }
    }

    /**
     * Class names, so entries built on the same classes produce equal tags.
     */
    private fun tagsOf(entry: Entry): Set<String> {
        return setOf(navigationTag(entry), headTag(entry), entry.bodyFragmentName)
    }

    internal fun applyTransition(oldEntries: List<Entry>, newEntries: List<Entry>, forward: Boolean,
                                animate: Boolean) {
        val last: Entry? = oldEntries.lastOrNull()
        // newEntries must not be empty, since last throws on an empty list.
        val current = newEntries.last()
        // When the top entry is unchanged, nothing is done, even if lower entries changed.
        if (current == last) {
            return
        }
        // Without animation the previous entry takes no part in the transition
        val previous: Entry? = if (animate) last else null

        // Forward, the new top decides; backward, the outgoing entry decides, and only when the
        // old stack had more than one entry. For example, popping an animated entry off a
        // two-entry stack slides, while setStack from a single animated entry fades.
        val slide: Boolean = if (forward) {
            current.isAnimated()
        } else {
            (previous?.isAnimated() ?: false) && oldEntries.size > 1
        }
        // When previous is null the comparison is against null, so navChanged, headChanged and
        // bodyChanged all come out true.
        val navChanged: Boolean = navigationTag(current) != previous?.let { navigationTag(it) }
        val hiddenViewIds: Set<Int> = current.hiddenViewIds.union(previous?.hiddenViewIds ?: emptySet())
        val headChanged: Boolean = headTag(current) != previous?.let { headTag(it) }
        // Entries with the same body class share one body fragment, which stays.
        val bodyChanged: Boolean = current.bodyFragmentName != previous?.bodyFragmentName
        val transaction = this.supportFragmentManager.beginTransaction().disallowAddToBackStack()

        // Fragments of entries that left the stack
        val removedTags = (oldEntries - newEntries).flatMap { tagsOf(it) } - tagsOf(current) -
                (previous?.let { tagsOf(it) } ?: emptySet())
        for (tag in removedTags) {
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            if (fragment != null) {
                transaction.remove(fragment)
            }
        }

        // Fragments of entries that stay on the stack but are not shown
        val keptTags = newEntries.flatMap { tagsOf(it) } - tagsOf(current) -
                (previous?.let { tagsOf(it) } ?: emptySet())
        for (tag in keptTags) {
            supportFragmentManager.findFragmentByTag(tag)?.let {
                if (!it.isDetached) {
                    transaction.detach(it)
                }
            }
        }

        // Each of the three fragments is reused by tag and reattached if detached, or else
        // created, given its entry and added; the lambda after ?: is invoked at once.
        val navigationFragment = (supportFragmentManager.findFragmentByTag(navigationTag(current)) as NavigationBaseFragment?)?.also {
            if (it.isDetached) {
                transaction.attach(it)
            }
        } ?: {
            createFragment(current).also { transaction.add(R.id.navigation, it, navigationTag(current)) }
        }()

        val headFragment = (supportFragmentManager.findFragmentByTag(headTag(current)) as BaseFragment?)?.also {
            if (it.isDetached) {
                transaction.attach(it)
            }
        } ?: {
            newHeadFragment(current).also { transaction.add(R.id.head, it, headTag(current)) }
        }()

        val bodyFragment = (supportFragmentManager.findFragmentByTag(current.bodyFragmentName) as BaseFragment?)?.also {
            if (it.isDetached) {
                transaction.attach(it)
            }
        } ?: {
            createBodyFragment(current).also { transaction.add(R.id.body, it, current.bodyFragmentName) }
        }()

        // Only the navigation fragment's animateIn result is kept and later awaited; the results
        // for head and body are not collected.
        val navigationAnimation = if (animate) {
            val animation = navigationFragment.animateIn(
                if (navChanged) {
                    BaseFragment.AnimationIn.FADE_IN
                } else {
                    BaseFragment.AnimationIn.PAGE_CHANGED
                },
                forward,
                hiddenViewIds)
            headFragment.animateIn(
                if (headChanged) {
                    BaseFragment.AnimationIn.FADE_IN
                } else {
                    BaseFragment.AnimationIn.PAGE_CHANGED
                },
                forward)
            bodyFragment.animateIn(
                if (slide) {
                    BaseFragment.AnimationIn.SLIDE_IN
                } else {
                    BaseFragment.AnimationIn.FADE_IN
                },
                forward)
            animation
        } else {
            null
        }

        // Plain commit throws once state is saved, which is why push, pop and setStack check
        // isStateSaved before calling this.
        transaction.commit()

        // Only changed parts are animated out: when two entries share a head class, headChanged is
        // false and the shared head fragment keeps playing its in animation alone.
        if (previous != null) {
            isTransitioning = true
            // Held weakly so pending animations do not keep this stack alive; if it has been
            // collected, the cleanup is skipped.
            val reference = WeakReference(this)
            val animations = listOfNotNull(
                navigationAnimation,
                (if (navChanged) supportFragmentManager.findFragmentByTag(navigationTag(previous)) as NavigationBaseFragment? else null)
                    ?.animateOut(BaseFragment.AnimationOut.FADE_OUT, forward, hiddenViewIds),
                (if (headChanged) supportFragmentManager.findFragmentByTag(headTag(previous)) as BaseFragment? else null)
                    ?.animateOut(BaseFragment.AnimationOut.FADE_OUT, forward),
                (if (bodyChanged) supportFragmentManager.findFragmentByTag(previous.bodyFragmentName) as BaseFragment? else null)
                    ?.animateOut(
                        if (slide) {
                            BaseFragment.AnimationOut.SLIDE_OUT
                        } else {
                            BaseFragment.AnimationOut.FADE_OUT
                        },
                        forward))
            // Once all animations are over, the previous entry's fragments are cleaned up
            GlobalScope.async { animations.awaitAll() }
                .successUiWith {
                    // Success and failure run the same cleanup, so isTransitioning is cleared even
                    // when an animation fails.
                    reference.get()?.let { stack ->
                        stack.isTransitioning = false
                        stack.updateFragments(newEntries, previous, navChanged, headChanged, bodyChanged)
                    }
                }
                .failUiWith {
                    reference.get()?.let { stack ->
                        stack.isTransitioning = false
                        stack.updateFragments(newEntries, previous, navChanged, headChanged, bodyChanged)
                    }
                }
        }

        // Runs for every animated transition that got past the early return, whether or not there
        // was a previous entry.
        if (animate) {
            animateChangeCallback()
        }
    }

    /**
     * While fragment state is saved the push is dropped and entries stays as it was; otherwise the
     * entry goes on top with a forward animated transition.
     */
    fun push(entry: Entry) {
        if (this.supportFragmentManager.isStateSaved) {
            // Fragment state is already saved, transactions are not allowed now
            javaClass.canonicalName
        } else {
            val prev = this.entries
            entries = prev.plus(entry)
            applyTransition(prev, this.entries, true, true)
        }
    }

    /**
     * Returns false only when one or no entry is left; when state is saved it changes nothing but
     * still returns true.
     */
    fun pop(): Boolean {
        if (this.entries.size <= 1) {
            return false
        }
        if (this.supportFragmentManager.isStateSaved) {
            // Fragment state is already saved, transactions are not allowed now
            javaClass.canonicalName
        } else {
            val prev = this.entries
            entries = prev.dropLast(1)
            applyTransition(prev, this.entries, false, true)
        }
        return true
    }

    fun peek(): Entry? {
        return this.entries.lastOrNull()
    }

    /**
     * Replaces the whole stack and animates it as a backward move; stack must not be empty, and if
     * its top equals the current top no fragments change.
     */
    fun setStack(vararg stack: Entry) {
        if (this.supportFragmentManager.isStateSaved) {
            // Fragment state is already saved, transactions are not allowed now
            javaClass.canonicalName
        } else {
            val prev = this.entries
            entries = stack.toCollection(ArrayList<Entry>())
            applyTransition(prev, this.entries, false, true)
        }
    }

    /**
     * Lists entries from bottom to top using each entry's own toString.
     */
    override fun toString(): String {
        return this.entries.joinToString(", ")
    }

    /**
     * Tags are class names, resolved with the activity's resources because an entry may choose its
     * classes by them.
     */
    internal fun navigationTag(entry: Entry): String {
        return entry.navigationFragmentName(mainActivity.resources)
    }

    internal fun headTag(entry: Entry): String {
        return entry.headFragmentName(mainActivity.resources)
    }
}

