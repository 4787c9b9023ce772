/*
 * Shows the tutorial as a body fragment with a paged content view, a tab indicator, an optional
 * image pager and a separate navigation fragment. BackStackEntry carries the isFirstRun flag
 * through parcels and uses it to decide which navigation views are hidden, whether the entry
 * animates and whether the body shows; it names TutorialFragment as the body and
 * TutorialNavigationFragment as the navigation. Both pager adapters build their page lists from
 * the same socialFeatureEnabled flag, so the content and image pagers always have equal counts,
 * four or five. showNextPage advances the content pager, and after the last page it calls
 * LayoutUtils.skipTutorial, as the skip buttons do.
 */
package com.sellerex.id.ui.tutorial

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.ParcelCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.RtlViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.ui.AnimatedFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadNoneFragment
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.runAfterLayout

class TutorialFragment : BaseFragment() {

    /**
     * Back-stack entry for the tutorial. isFirstRun is its only state and the only value written
     * to the parcel.
     */
    data class BackStackEntry(
        internal val isFirstRun: Boolean
    ) : BackStack.Entry(), KParcelable {

        @Suppress("UNUSED")
        companion object {
            /**
             * JvmField exposes CREATOR as a static field, the name under which Android's
             * Parcelable mechanism looks it up; it delegates to BackStackEntryCreator.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }

        /**
         * Reads the single boolean that writeToParcel writes, so the two must keep the same type
         * and order.
         */
        constructor(parcel: Parcel) : this(
            isFirstRun = ParcelCompat.readBoolean(parcel)
        )

        /**
         * The first-run tutorial hides the navigation logo. One opened again hides the back and
         * close buttons instead.
         */
        private val viewIds = if (isFirstRun) {
            setOf(R.id.navigation_logo)
        } else {
            setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        }

        override val hiddenViewIds: Set<Int>
            get() = viewIds

        /**
         * The first-run tutorial appears without animation; a tutorial opened again animates.
         */
        override fun isAnimated(): Boolean = !isFirstRun

        // The body stays hidden only in a tutorial opened again, in mobile landscape, when social features are on
        override fun isBodyVisible(resources: Resources): Boolean {
            return !UiUtils.isMobileLandscape(resources) || isFirstRun || !SupercellId.sharedServices.config.socialFeatureEnabled
        }

        /**
         * The tutorial entry reports zero offset, and zero size below, whatever header, body and
         * top values it is given.
         */
        override fun computeOffset(resources: Resources, headerOffset: Int, bodySize: Int, topOffset: Int): Int {
            return 0
        }

        override fun computeSize(resources: Resources, headerOffset: Int, bodySize: Int, topOffset: Int): Int {
            return 0
        }

        /**
         * The head slot uses HeadNoneFragment, and the navigation slot uses the nested
         * TutorialNavigationFragment.
         */
        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> {
            return HeadNoneFragment::class.java
        }

        override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> {
            return TutorialNavigationFragment::class.java
        }

        /**
         * The body is TutorialFragment itself.
         */
        override val bodyFragmentClass: Class<out BaseFragment>
            get() = TutorialFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, isFirstRun)
        }

        override fun describeContents() = 0
    }

    /**
     * Supplies content pages from provider objects. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
     * only the page on screen is resumed; the other pages go no further than started.
     */
    class ContentPagerAdapter(
            fm: FragmentManager
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Each entry is an object invoked as a factory function, so getItem builds a new fragment
         * on every call. The order is the page order: the cover, then content pages 1 to 3, plus
         * page 4 when socialFeatureEnabled is on, giving 5 pages instead of 4. The flag is read
         * once, when the adapter is built.
         */
        private val pageFactories: Array<() -> TutorialPageFragment> =
                arrayOf(CoverPageProvider,
                        ContentPage1Provider,
                        ContentPage2Provider,
                        ContentPage3Provider).let {
                    if (SupercellId.sharedServices.config.socialFeatureEnabled) {
                        it + ContentPage4Provider
                    } else {
                        it
                    }
                }

        override fun getCount(): Int {
            return pageFactories.size
        }

        /**
         * FragmentPagerAdapter calls this only for positions that have no fragment yet, with
         * position running from 0 to getCount() - 1.
         */
        override fun getItem(position: Int): Fragment {
            return pageFactories[position]()
        }
    }

    /**
     * Runs parallel to ContentPagerAdapter, with four fixed images plus a fifth under the same
     * flag, so both pagers have the same count.
     */
    class ImagePagerAdapter(
            fm: FragmentManager
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val pageFactories: Array<() -> TutorialImages> =
                arrayOf(TutorialImage1Provider,
                        TutorialImage2Provider,
                        TutorialImage3Provider,
                        TutorialImage4Provider).let {
                    if (SupercellId.sharedServices.config.socialFeatureEnabled) {
                        it + TutorialImage5Provider
                    } else {
                        it
                    }
                }

        override fun getCount(): Int {
            return pageFactories.size
        }

        override fun getItem(position: Int): Fragment {
            return pageFactories[position]()
        }
    }

    /**
     * The tutorial's navigation bar shows either a logo with a skip button or the back and close
     * buttons, as LayoutUtils.isToolbarSkipButtonOnTutorialEnabled decides.
     */
    class TutorialNavigationFragment : AnimatedFragment() {

        override val backButton: View?
            get() = view?.findViewById(R.id.navigation_back_button)

        override val closeButton: View?
            get() = view?.findViewById(R.id.navigation_close_button)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            if (LayoutUtils.isToolbarSkipButtonOnTutorialEnabled(this)) {
                requireView().findViewById<ImageView?>(R.id.navigation_logo)?.visibility = View.VISIBLE
                requireView().findViewById<Button?>(R.id.skip_button)?.visibility = View.VISIBLE

                // SkipClickListener records a Skip analytics event and then calls
                // LayoutUtils.skipTutorial on the main activity, if there is one.
                requireView().findViewById<Button?>(R.id.skip_button)?.setOnClickListener(SkipClickListener(this))

                fadeViews = listOf(requireView().findViewById<ImageView>(R.id.navigation_logo),
                        requireView().findViewById<Button>(R.id.skip_button),
                        requireView().findViewById<View>(R.id.navigation_divider))
            } else {
                backButton?.visibility = View.VISIBLE
                closeButton?.visibility = View.VISIBLE

                fadeViews = listOf(backButton,
                        closeButton,
                        requireView().findViewById<View>(R.id.navigation_divider))
            }

            // super runs last, so any use of fadeViews by AnimatedFragment during view creation
            // sees the list chosen above.
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Fades in the logo, skip button and divider each time the view enters, whichever branch
         * made them visible. Each child starts transparent and, once laid out, waits 300 ms and
         * then reaches full alpha over 300 ms, so it is fully shown 600 ms after layout.
         */
        override fun onViewEntered(view: View) {
            for (child in listOf(
                    requireView().findViewById<ImageView>(R.id.navigation_logo),
                    requireView().findViewById<Button>(R.id.skip_button),
                    requireView().findViewById<View>(R.id.navigation_divider))) {
                child.alpha = 0.0f

                // Fade the view in once it has been laid out
                child.runAfterLayout {
                    // The fragment may already be detached when layout finishes, and then no
                    // animation is started.
                    if (isAdded) {
                        child.animate()
                            .alpha(1.0f)
                            .setStartDelay(300L)
                            .setDuration(300L)
                            .setInterpolator(Interpolators.linear)
                            .start()
                    }
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    /**
     * The body's back button sits in its own toolbar, separate from the navigation fragment's back
     * button.
     */
    override val backButton: View?
        get() = view?.findViewById(R.id.toolbar_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Makes the same choice as the navigation fragment: either the logo with a skip button, or
        // the back button with the end logo.
        if (LayoutUtils.isToolbarSkipButtonOnTutorialEnabled(this)) {
            requireView().findViewById<ImageView?>(R.id.toolbar_logo)?.visibility = View.VISIBLE
            requireView().findViewById<Button?>(R.id.toolbar_skip_button)?.visibility = View.VISIBLE
            requireView().findViewById<Button?>(R.id.toolbar_skip_button)?.setOnClickListener(ToolbarSkipClickListener(this))
        } else {
            backButton?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.toolbar_logo_end)?.visibility = View.VISIBLE
        }

        // Both adapters use childFragmentManager, so the page fragments are children of this
        // fragment.
        val contentAdapter = ContentPagerAdapter(childFragmentManager)
        requireView().findViewById<RtlViewPager>(R.id.pager).adapter = contentAdapter
        // Passing true makes the indicator rebuild its tabs when the pager's adapter data changes.
        requireView().findViewById<TabLayout>(R.id.indicator).setupWithViewPager(
                requireView().findViewById<RtlViewPager>(R.id.pager), true)
        requireView().findViewById<RtlViewPager>(R.id.pager)?.addOnPageChangeListener(PageChangeListener(this))

        // Keeps every image page alive off screen: with 5 pages the limit is 4, and with 4 pages
        // it is 3, while max keeps the limit at 1 or more. The image pager may be absent from the
        // layout, hence the safe calls.
        requireView().findViewById<FlowPager?>(R.id.imagePager)?.offscreenPageLimit = Math.max(1, contentAdapter.count - 1)
        requireView().findViewById<FlowPager?>(R.id.imagePager)?.adapter = ImagePagerAdapter(childFragmentManager)
    }

    /**
     * A page's action button: the next page, or after the last one the tutorial's end.
     */
    fun showNextPage() {
        // Does nothing once the view is gone.
        val pager = view?.findViewById<RtlViewPager>(R.id.pager) ?: return
        // With 5 pages, positions 0 to 3 advance and position 4 ends the tutorial. With no adapter
        // the count is 0, the bound is -1, and the tutorial ends.
        if (pager.currentItem < (pager.adapter?.count ?: 0) - 1) {
            pager.currentItem = pager.currentItem + 1
        } else {
            toMainActivity()?.let { LayoutUtils.skipTutorial(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
