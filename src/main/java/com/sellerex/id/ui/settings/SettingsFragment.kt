/*
 * Settings screen body that shows sub-page tabs in a pager: account settings always, and
 * subscriptions only when the account email is non-blank. A ScrollViewRefresher built on this
 * fragment goes to the tab adapter. The companion's setScrollView stores the scroll view that the
 * base class reads through scrollView. BackStackEntry places the screen in navigation: its head
 * and navigation fragments, its size and offsets, no animation and no parcelled state.
 */
package com.sellerex.id.ui.settings

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AnimatedFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.Dimens
import com.sellerex.id.ui.HeadLoggedInLandscapeFragment
import com.sellerex.id.ui.LandscapeFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.PhoneToolbar
import com.sellerex.id.ui.TabletHeaderFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.SubPageTabAdapter
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

class SettingsFragment : BaseFragment() {
    /**
     * Null until setScrollView assigns it; scrollView returns whatever was stored last.
     */
    private var scrollContainer: NestedScrollView? = null

    override val scrollView: NestedScrollView?
        get() = scrollContainer
    /**
     * Looked up on each access, so it is null while there is no view.
     */
    override val content: View?
        get() = view?.findViewById<FrameLayout>(R.id.toolbar_wrapper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The subscriptions tab is only shown for accounts with an email
        val subPages = listOf(
            accountSettingsHeading,
            if (SupercellId.sharedServices.account?.email.isNullOrBlank()) null else subscriptionsHeading
        ).filterNotNull()

        val refresher = ScrollViewRefresher(this)
        // Example: with a blank email, subPages holds one entry, so the adapter gets a single tab.
        val adapter = SubPageTabAdapter(childFragmentManager, subPages, refresher)

        view.findViewById<FlowPager>(R.id.tab_pager)?.adapter = adapter

        view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.let {
            it.getTitleKey = TitleKeyMapper(adapter)
            it.setupWithViewPager(view.findViewById<FlowPager>(R.id.tab_pager), false)
        }
    }

    override fun onStart() {
        // Among the fragments in this manager, takes the last landscape head in the head container
        // and calls selectTab(-1) on it; when there is none, nothing happens.
        super.onStart()
        (fragmentManager
            ?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadLoggedInLandscapeFragment>()
            ?.lastOrNull())?.selectTab(-1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds no state: the Parcel constructor ignores its argument and writeToParcel writes
     * nothing, so an entry restored from a parcel is the same as a new one.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(parcel: Parcel) : this()

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = SettingsFragment::class.java

        override val isTopLevel: Boolean
            get() = true

        override fun hasHeader(resources: Resources): Boolean {
            return true
        }

        // Settings stands beside the profile like a tab of its head, so it fades in rather than slides.
        override fun isAnimated(): Boolean = false

        override fun isBodyVisible(resources: Resources): Boolean {
            // The body is hidden whenever the resources report mobile landscape.
            return !resources.isMobileLandscape
        }

        override fun getDefaultOffset(currentOffset: Int, containerHeight: Int, headHeight: Int): Int {
            return HeadLoggedInLandscapeFragment.computeStartOffset(currentOffset, containerHeight, headHeight)
        }

        override fun computeSize(resources: Resources, containerHeight: Int, minShownTop: Int, headHeight: Int): Int {
            // Example: minShownTop 100 plus a size that rounds to 400 gives 500; the small size
            // applies when isSmallScreen holds.
            val size = if (resources.isSmallScreen) Dimens.smallSize.roundToInt() else Dimens.largeSize.roundToInt()
            return minShownTop + size
        }

        override fun computeOffset(resources: Resources, containerHeight: Int, minShownTop: Int, headHeight: Int): Int {
            return HeadLoggedInLandscapeFragment.computeEndOffset(containerHeight, minShownTop, headHeight)
        }

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> {
            // The cases are checked in order, so mobile landscape wins over small screen; a small
            // screen outside mobile landscape gets LandscapeFragment.
            return when {
                resources.isMobileLandscape -> HeadLoggedInLandscapeFragment::class.java
                resources.isSmallScreen -> LandscapeFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> {
            // Mobile landscape uses the tablet header for navigation; every other layout uses the
            // phone toolbar.
            return if (resources.isMobileLandscape) TabletHeaderFragment::class.java else PhoneToolbar::class.java
        }

        /**
         * The back and close navigation buttons are listed as hidden for this entry.
         */
        override val hiddenViewIds: Set<Int>
            get() = setOf(R.id.navigation_back_button, R.id.navigation_close_button)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    companion object {
        /**
         * Each entry pairs a title key with a fragment class.
         */
        private val accountSettingsHeading = SubPageTabData("account_settings_heading", GeneralSettingsFragment::class.java)
        private val subscriptionsHeading = SubPageTabData("account_settings_subscriptions_heading", SubscriptionsFragment::class.java)

        @JvmStatic
        fun setScrollView(fragment: SettingsFragment, scrollView: NestedScrollView?) {
            fragment.scrollContainer = scrollView
        }
    }
}
