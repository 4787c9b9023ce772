/*
 * Builds a profile screen from two fragments that share one pager. ProfileV1Fragment holds a
 * ViewPager that TabsPagerAdapter fills with two pages. ProfileHeadFragment is found by the id
 * R.id.head in the same fragment manager; it shows the e-mail or phone, an animated checkmark and
 * a tab bar that follows that pager. The body connects the pager to the head in onActivityCreated
 * and disconnects it in onDestroyView. A tab index the head saved is applied by the body in
 * onViewStateRestored. BackStackEntry names both fragment classes and computes their layout
 * offsets in dp-scaled pixels.
 */
package com.sellerex.id.ui.profile_v1

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.shadow.BackdropDrawable
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.dpPx
import com.sellerex.id.util.endMargin
import com.sellerex.id.util.endPadding
import kotlin.math.roundToInt

/**
 * Fragment that shows the current profile: a head with the account e-mail
 * and tab bar, and a pager with the tab pages.
 */
class ProfileV1Fragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_v1, container, false)
    }

    /**
     * The view must already exist: a null lookup result reaches the non-null cast to ViewPager and
     * throws there.
     */
    private fun findPager(): ViewPager =
            view?.findViewById<RtlViewPager>(R.id.tab_pager_v1) as ViewPager

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter gets childFragmentManager, so the page fragments belong to this fragment
        // rather than to its parent's manager.
        val pagerAdapter = TabsPagerAdapter(childFragmentManager)
        findPager().adapter = pagerAdapter

        // The head fragment's tab bar follows this fragment's pager
        val head = (fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<ProfileHeadFragment>()?.firstOrNull())
        // The head is looked up by container id and type; if no such fragment is present, the safe
        // calls skip the attach and the head's tab bar stays unbound.
        head?.attachPager(findPager())

        view?.findViewById<LinearLayout>(R.id.tabs)?.getTabViews()?.let { tabs ->
            // The first and the last tab get the rounded end backgrounds
            tabs.forEachIndexed { index, v ->
                when (index) {
                    // Index 0 is tested before the last index, so with a single tab it gets only
                    // the start background; with two tabs, index 0 gets the start background and
                    // index 1 the end one.
                    0 -> {
                        v.setBackgroundResource(R.drawable.tab_button_start)
                    }
                    (tabs.size - 1) -> {
                        v.setBackgroundResource(R.drawable.tab_button_end)
                    }
                }

            }
            setupTabs(context, tabs, findPager(), TabSelectListener(this))
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        (fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<ProfileHeadFragment>()?.firstOrNull())?.apply {
            // selectedTab holds the index the head restored from saved state; it is applied once
            // and then cleared, so later restores keep the pager's current page.
            selectedTab?.let { findPager().currentItem = it }
            selectedTab = null

            // This runs even when nothing was pending, so the head's tab bar always matches the
            // pager's current page after a restore.
            selectTab(findPager().currentItem)
        }

        // The body's own tab row is synced to the same page index so both tab bars show one
        // selection.
        view?.findViewById<LinearLayout>(R.id.tabs)?.getTabViews()?.let { tabs ->
            updateTabSelection(context, tabs, findPager().currentItem)
        }
    }

    override fun onDestroyView() {
        (fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<ProfileHeadFragment>()?.firstOrNull())?.apply {
            // Rebinding the head to null runs before super, so the head stops referring to this
            // pager before the view is torn down.
            attachPager(null)
        }

        super.onDestroyView()
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed; other created
     * pages stay at a lower lifecycle state.
     */
    private class TabsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Factories that create the fragment of each page.
         */
        private val pageFactories: Array<() -> BaseFragment> = arrayOf(HeadTabFactory, SettingsTabFactory)

        /**
         * Each call builds a new fragment; FragmentPagerAdapter calls this only when the manager
         * holds no fragment for the position, which must lie in 0 until getCount.
         */
        override fun getItem(position: Int): Fragment =
                pageFactories[position].invoke()

        override fun getCount(): Int = pageFactories.size
    }

    /**
     * Head of the profile: the account e-mail, the logged-in checkmark
     * and the tab bar that follows the pager of [ProfileV1Fragment].
     */
    class ProfileHeadFragment : BaseFragment() {

        /**
         * A pending tab index, set from saved state and consumed by ProfileV1Fragment; null means
         * nothing is pending.
         */
        var selectedTab: Int? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // The key is checked first because getInt returns 0 for a missing key, and 0 would
            // then be indistinguishable from a saved first tab.
            if (savedInstanceState?.containsKey("selectedTab") == true) {
                selectedTab = savedInstanceState.getInt("selectedTab")
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_v1_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.findViewById<TextView>(R.id.emailTextView)?.let { emailTextView ->
                emailTextView.text = SupercellId.sharedServices.currentEmailOrPhone()
            }

            // The tab bar is first set up with no pager; the body later calls attachPager with its
            // pager.
            attachPager(null)
            // With no saved index, the first tab is shown as selected.
            selectTab(selectedTab ?: 0)

            view.findViewById<FrameLayout>(R.id.blueArea)?.let { blueArea ->
                toMainActivity()?.run {
                    // The backdrop is set only when toMainActivity returns an activity; otherwise
                    // the area keeps its layout background.
                    ViewCompat.setBackground(blueArea, BackdropDrawable(this).apply {
                        setShown(true, false)
                    })
                }

                // Disable hardware caching for API < 18
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blueArea.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
            }

            // In mobile landscape, views are pushed past their end edge by the shadow width
            // through a negative margin, and the same amount is added to the end padding so
            // content stays in place; e.g. a shadow of 12 px gives an end margin of -12 and 12 px
            // more padding.
            if (resources.isMobileLandscape) {
                val shadowWidthPx = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

                view.findViewById<FrameLayout?>(R.id.root)?.let { root ->
                    root.endMargin = -shadowWidthPx
                    root.endPadding = root.endPadding + shadowWidthPx
                }
                view.findViewById<LinearLayout?>(R.id.content)?.let { content ->
                    content.endMargin = -shadowWidthPx
                    content.endPadding = content.endPadding + shadowWidthPx
                }
                view.findViewById<FrameLayout?>(R.id.head_tab_bar)?.let { headTabBar ->
                    headTabBar.endMargin = -shadowWidthPx
                }
                // Each tab button gets an end margin of the shadow width minus this inset; e.g. a
                // shadow of 24 px and an inset of 8 px give 16 px.
                val tabInsetEndPx = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
                view.findViewById<View?>(R.id.head_tab_bar_background)?.let { headTabBarBackground ->
                    headTabBarBackground.endMargin = shadowWidthPx
                }
                view.findViewById<FrameLayout?>(R.id.head_tab_bar)?.collectTabViews()?.forEach { v ->
                    v.endMargin = shadowWidthPx - tabInsetEndPx
                }
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            // Only a pending index is written; when it is null nothing is stored, and onCreate
            // then leaves selectedTab null.
            selectedTab?.let { tab -> outState.putInt("selectedTab", tab) }

            super.onSaveInstanceState(outState)
        }

        override fun runEntryAnimation(view: View, animation: BaseFragment.AnimationIn, animate: Boolean) {
            super.runEntryAnimation(view, animation, animate)

            // Only ENTER runs the extra animations; every other kind uses the base behaviour
            // alone.
            when (animation) {
                BaseFragment.AnimationIn.ENTER -> {
                    context?.let { context ->
                        // Animate the checkmark
                        this.view?.findViewById<View>(R.id.checkmarkstrip)?.let { checkmarkstrip ->
                            AnimatedVectorDrawableCompat.create(context, R.drawable.checkmarkstrip_circle_animate)?.let { circle ->
                                checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripCenterCircle).setImageDrawable(circle)
                                circle.start()
                            }
                            AnimatedVectorDrawableCompat.create(context, R.drawable.checkmarkstrip_left_line_animate)?.let { leftLine ->
                                checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripLeft).setImageDrawable(leftLine)
                                leftLine.start()
                            }
                            AnimatedVectorDrawableCompat.create(context, R.drawable.checkmarkstrip_right_line_animate)?.let { rightLine ->
                                checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripRight).setImageDrawable(rightLine)
                                rightLine.start()
                            }
                            AnimatedVectorDrawableCompat.create(context, R.drawable.checkmarkstrip_checkmark_animate)?.let { checkmark ->
                                checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripCheckmark).setImageDrawable(checkmark)
                                checkmark.start()
                            }
                        }
                    }
                    // Fade in the logged in label
                    this.view?.findViewById<TextView>(R.id.loggedInLabel)?.let { loggedInText ->
                        loggedInText.translationY = 8f * dpPx
                        // The label slides up 8 dp from 1400 ms to 2500 ms and ends at half
                        // opacity.
                        loggedInText.alpha = 0f

                        loggedInText.animate().apply {
                            translationY(0f * dpPx)
                            alpha(0.5f)
                            startDelay = 1400
                            duration = 1100
                            interpolator = Interpolators.easeOut
                            start()
                        }
                    }
                    // Fade in the user's email
                    this.view?.findViewById<TextView>(R.id.emailTextView)?.let { emailTextView ->
                        emailTextView.translationY = 8f * dpPx
                        // The e-mail follows 200 ms after the label, runs from 1600 ms to 2600 ms
                        // and ends fully opaque.
                        emailTextView.alpha = 0f

                        emailTextView.animate().apply {
                            translationY(0f * dpPx)
                            alpha(1f)
                            startDelay = 1600
                            duration = 1000
                            interpolator = Interpolators.easeOut
                            start()
                        }
                    }
                }
                else -> {}
            }
        }

        /**
         * Passing null sets the tabs up without a pager; passing the body's pager makes them
         * follow its pages. Nothing happens while this fragment has no view.
         */
        fun attachPager(pager: ViewPager?) {
            view?.findViewById<FrameLayout>(R.id.head_tab_bar)?.collectTabViews()?.let { tabs ->
                initTabs(context, tabs, pager,
                        TabPagerListener(tabs, this,
                                pager))
            }
        }

        /**
         * Marks the tab at the given index as selected on the head's own tab bar; it does nothing
         * while there is no view.
         */
        fun selectTab(index: Int) {
            view?.findViewById<FrameLayout>(R.id.head_tab_bar)?.collectTabViews()?.let { tabs ->
                updateTabSelection(context, tabs, index, false)
            }
        }

        companion object
    }

    /**
     * The entry carries no data: the parcel constructor reads nothing and writeToParcel writes
     * nothing, so any restored entry equals a new one.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this()

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()

            // These are getters, so each read recomputes the size from the current dpPx.
            private val tabInset: Float get() = 40 * dpPx
            private val minHeight: Float get() = 175 * dpPx
            private val maxHeight: Float get() = 220 * dpPx
            private val topOffset: Float get() = 320 * dpPx

            fun computeTop(height: Int,
                           top: Int,
                           bottom: Int): Int {
                // The top is placed so that the bottom inset plus 320 dp, but never less than
                // 52.3% of the height, plus 220 dp, fits below it. With dpPx 1, height 1000 and
                // bottom 0: max(320, 523) + 220 = 743, so pos is 257.
                val pos = height - ((topOffset + bottom).coerceAtLeast(height * 0.523f) + maxHeight).roundToInt()
                // If the result lands within 40 dp of the top inset, the entry snaps to 0. With
                // dpPx 1, height 600 and top 50: 320 + 220 = 540 gives pos 60, which is below 90,
                // so the result is 0.
                return if (pos < top + tabInset.roundToInt()) {
                    0
                } else {
                    pos
                }
            }

            fun computeClamped(height: Int,
                               top: Int,
                               bottom: Int): Int {
                // The space left after both insets and 320 dp is clamped to 175 through 220 dp and
                // added to the top inset. With dpPx 1 and top 50, height 1000 leaves 630 and gives
                // 270; height 500 leaves 130 and gives 225.
                return top + (height - top - bottom - topOffset).coerceIn(minHeight, maxHeight).roundToInt()
            }
        }

        override fun isAnimated(): Boolean = false

        override val bodyFragmentClass: Class<out BaseFragment> = ProfileV1Fragment::class.java

        override fun getOffset(res: Resources, height: Int, top: Int, bottom: Int): Int {
            // When less than 460 dp is left between the insets, the offset is 0; otherwise it is
            // 10% of the full height, e.g. 100 for a height of 1000.
            return if (height - top - bottom < (460f * dpPx).roundToInt()) {
                0
            } else {
                (height * 0.1f).roundToInt()
            }
        }

        override fun getDefaultOffset(height: Int, top: Int, bottom: Int): Int {
            return ProfileV1Fragment.BackStackEntry.computeTop(height, top, bottom)
        }

        override fun computeSize(res: Resources, height: Int, top: Int, bottom: Int): Int {
            // The size is the top inset plus a fixed 200 dp, whatever the height.
            return top + (200f * dpPx).roundToInt()
        }

        override fun computeOffset(res: Resources, height: Int, top: Int, bottom: Int): Int {
            return ProfileV1Fragment.BackStackEntry.computeClamped(height, top, bottom)
        }

        override fun headFragmentClass(res: Resources): Class<out BaseFragment> {
            return ProfileHeadFragment::class.java
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }
    }

    companion object {
        /**
         * Exposes the private findPager and has the same precondition: the fragment's view must
         * exist.
         */
        @JvmStatic
        fun getPagerOf(parent: ProfileV1Fragment): ViewPager = parent.findPager()
    }
}
