package com.sellerex.id.ui.profile

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.model.ClientState
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.Dimens
import com.sellerex.id.ui.HeadLoggedInLandscapeFragment
import com.sellerex.id.ui.NavigationFragment
import com.sellerex.id.ui.TabletHeaderFragment
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.Either
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.ProfileSource
import com.sellerex.id.util.TabData
import com.sellerex.id.util.TabPagerAdapter
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.playSpringEntry
import com.sellerex.id.util.runAfterLayout
import com.sellerex.id.util.TabViewUtils
import com.sellerex.id.util.successUiWith
import kotlinx.coroutines.t
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Profile body with a pager holding the friends and games tabs, plus the online status and the
 * profile image. Storage listeners live from onAttach to onDetach, which outlasts the view, so
 * view access inside them is guarded.
 */
internal class ProfileFragment : BaseFragment() {
    /**
     * Holds no data. writeToParcel writes nothing and the Parcel constructor reads nothing, so
     * both must change together if a field is added.
     */
    class BackStackEntry : BackStack.Entry, KParcelable {

        override val stateSaved: Boolean
            get() = false

        override val isTopLevel: Boolean
            get() = true

        override fun isBodyVisible(resources: Resources) = !UiUtils.isMobileLandscape(resources)

        /**
         * Zero on small screens. Otherwise it is the gap between the tablet size from computeSize
         * and the 87dp phone size: with rowHeight 120px, largeSize 48px and dpPx 2, that is 120 +
         * 48 - 174 = -6.
         */
        override fun getOffset(resources: Resources, index: Int, rowHeight: Int, init: Int): Int {
            return if (UiUtils.isSmallScreen(resources)) {
                0
            } else {
                rowHeight + Dimens.largeSize.roundToInt() - (87 * DensityHolder.dpPx).roundToInt()
            }
        }

        override fun getDefaultOffset(index: Int, rowHeight: Int, init: Int) =
            HeadLoggedInLandscapeFragment.computeStartOffset(index, rowHeight, init)

        private val fragmentClass: Class<out BaseFragment> = ProfileFragment::class.java

        /**
         * Small screens are tested first, so a screen that is both small and tablet-like gets
         * rowHeight plus 80dp. At dpPx 3 the fallback is 87 * 3 = 261px.
         */
        override fun computeSize(resources: Resources, index: Int, rowHeight: Int, init: Int): Int {
            return when {
                UiUtils.isSmallScreen(resources) -> rowHeight + (80 * DensityHolder.dpPx).roundToInt()
                UiUtils.isSortOfATablet(resources) -> rowHeight + Dimens.largeSize.roundToInt()
                else -> (87 * DensityHolder.dpPx).roundToInt()
            }
        }

        override fun computeOffset(resources: Resources, index: Int, rowHeight: Int, init: Int) =
            HeadLoggedInLandscapeFragment.computeEndOffset(index, rowHeight, init)

        /**
         * Mobile landscape swaps in the tablet header and the landscape head, and isBodyVisible
         * hides this body there.
         */
        override fun navigationFragmentClass(resources: Resources) = if (UiUtils.isMobileLandscape(resources)) {
            TabletHeaderFragment::class.java
        } else {
            NavigationFragment::class.java
        }

        override fun headFragmentClass(resources: Resources) = if (UiUtils.isMobileLandscape(resources)) {
            HeadLoggedInLandscapeFragment::class.java
        } else {
            HeadFragment::class.java
        }

        override fun bodyFragmentClass(): Class<out BaseFragment> = fragmentClass

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        @Suppress("UNUSED_PARAMETER")
        constructor(parcel: Parcel) : this()

        constructor() : super()

        companion object {
            // Android finds the creator through a static CREATOR field, which @JvmField exposes.
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    /**
     * Mirrors the pager position. 0 is the friends tab, the only tab on which the add-friends
     * button reappears.
     */
    private var selectedTab = 0

    /**
     * Listeners are held in fields so that the instances passed to addListener are the same ones
     * later passed to removeListener.
     */
    private val accountListener = { account: ProfileSource? ->
        onAccountChanged(this, account)
    }

    /**
     * Ignores the friends value and only refreshes the messages count on the FriendsFragment view,
     * if one exists. The trailing Unit keeps the lambda returning Unit rather than the nullable
     * result of let.
     */
    private val friendsListener = { _: Either<IdFriends, NormalizedError> ->
        val friendsFragment = childFragmentManager.fragments.find { it is FriendsFragment } as? FriendsFragment
        friendsFragment?.view?.let { view ->
            ProfileMessagesCountCallback.updateMessagesCount(view)
        }

        Unit
    }

    /**
     * Can fire while attached but without a view, hence the guard. BlockedState uses INVISIBLE so
     * the indicator keeps its space, and PausedState shows as online.
     */
    private val stateListener = { state: ClientState ->
        if (isAdded && view != null) {
            // The when result sets only the indicator's visibility; the text view's visibility is
            // never changed here.
            requireView().findViewById<ImageView>(R.id.online_status_indicator)?.visibility = when (state) {
                is ActiveState -> {
                    requireView().findViewById<ImageView>(R.id.online_status_indicator)?.setImageResource(R.drawable.status_online_indicator)
                    requireView().findViewById<TextView>(R.id.online_status_text)?.setText(R.string.lblStatusOnline)
                    View.VISIBLE
                }
                is CachedState -> {
                    requireView().findViewById<ImageView>(R.id.online_status_indicator)?.setImageResource(R.drawable.status_offline_indicator)
                    requireView().findViewById<TextView>(R.id.online_status_text)?.setText(R.string.lblStatusOffline)
                    View.VISIBLE
                }
                is BlockedState -> {
                    requireView().findViewById<ImageView>(R.id.online_status_indicator)?.setImageResource(R.drawable.status_offline_indicator)
                    requireView().findViewById<TextView>(R.id.online_status_text)?.setText(R.string.lblStatusOffline)
                    View.INVISIBLE
                }
                is OfflineState -> {
                    requireView().findViewById<ImageView>(R.id.online_status_indicator)?.setImageResource(R.drawable.status_offline_indicator)
                    requireView().findViewById<TextView>(R.id.online_status_text)?.setText(R.string.lblStatusOffline)
                    View.VISIBLE
                }
                is PausedState -> {
                    requireView().findViewById<ImageView>(R.id.online_status_indicator)?.setImageResource(R.drawable.status_online_indicator)
                    requireView().findViewById<TextView>(R.id.online_status_text)?.setText(R.string.lblStatusOnline)
                    View.VISIBLE
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The negative top margin pulls the body up by the overdraw, and the matching extra top
        // padding keeps the content where it was. abs gives the same result whichever sign the
        // dimension has.
        if (!UiUtils.isMobileLandscape(resources)) {
            val overdraw = abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
            view.marginLayoutParams?.topMargin = -overdraw
            view.setPadding(view.paddingLeft, view.paddingTop + overdraw, view.paddingRight, view.paddingBottom)
        }

        // Deferred until the image view has been laid out.
        view.findViewById<ImageView>(R.id.profile_image)?.runAfterLayout {
            onAccountChanged(this, SupercellId.sharedServices.persistentAccountStorage.value)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.profile_settings_button)?.setOnClickListener {
            parentFragment?.replaceFragment(
                SettingsFragment::class.java,
                FragmentTag.SETTINGS_FRAGMENT,
                configureBundle = {
                    putParcelable(BaseFragment.KEY_BACK_STACK_ENTRY, SettingsFragment.BackStackEntry())
                },
                animationIn = AnimationIn.ENTER,
                modifyBackStack = {
                    val profile = findLastTagIndex(FragmentTag.PROFILE_FRAGMENT)
                    if (profile != -1) {
                        // Runs only when a PROFILE_FRAGMENT entry exists (-1 means none). That
                        // entry is split so this fragment moves after it, and the new entry goes
                        // at profile + 1.
                        push { entry ->
                            when (entry.tag) {
                                FragmentTag.PROFILE_FRAGMENT -> SplitEntry.By(
                                    entry = entry,
                                    moveAfter = this@ProfileFragment,
                                    newEntryAfter = profile + 1
                                )
                                else -> null
                            }
                        }
                    }
                }
            )
        }

        requireView().findViewById<ImageButton>(R.id.profile_messages_button)?.setOnClickListener {
            parentFragment?.replaceFragment(
                MessagesFragment::class.java,
                FragmentTag.MESSAGES_FRAGMENT,
                animationIn = AnimationIn.ENTER
            )
        }

        requireView().findViewById<ImageView>(R.id.profile_image)?.setOnClickListener {
            startActivity<ProfileImageActivity>()
        }

        // The click sound is disabled on the profile image.
        requireView().findViewById<ImageView>(R.id.profile_image)?.isSoundEffectsEnabled = false

        val adapter = TabPagerAdapter(childFragmentManager, tabs)
        val pager = requireView().findViewById<FlowPager>(R.id.tab_pager)
        pager.adapter = adapter

        val addFriends = requireView().findViewById<View>(R.id.addFriendsButton)
        addFriends.setOnClickListener {
            val tabContainer = requireView().findViewById<FrameLayout>(R.id.tabFragments)
            if (tabContainer != null) {
                // The slide distance covers the tab area plus the list and navigation overdraw,
                // e.g. 1100 + 60 + 24 = 1184px over 300ms. Without the container, nothing is
                // started.
                val slideAnimation = tabContainer.height +
                        resources.getDimensionPixelSize(R.dimen.profile_list_dimen) +
                        resources.getDimensionPixelSize(R.dimen.navigation_overdraw)
                activity?.startActivity<AddFriendsActivity>(
                    topAnimationOut = Animation.fromBottom(slideAnimation, 300),
                    bottomAnimationIn = Animation.fade(),
                    data = "entry" to AddFriendsFragment.BackStackEntry(),
                    useIntroAnimation = false
                )
            }
        }

        requireView().findViewById<FlowPager>(R.id.tab_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Any drag or settle hides the button at once; it can only come back once
                // scrolling is idle.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    if (addFriends.visibility != View.GONE) {
                        addFriends.visibility = View.GONE
                        addFriends.animate().cancel()
                        addFriends.animate().alpha(0f).translationY(0f)
                            .setDuration(100)
                            .withEndAction {
                                addFriends.visibility = View.GONE
                            }
                            .start()
                    }
                } else {
                    // selectedTab is already current here, since ViewPager reports onPageSelected
                    // before the scroll goes idle. The button reappears 500ms later, rising 14dp
                    // and fading in over 100ms.
                    if (selectedTab == 0 && addFriends.visibility != View.VISIBLE) {
                        addFriends.postDelayed({
                            addFriends.visibility = View.VISIBLE
                            addFriends.alpha = 0f
                            addFriends.translationY = 14f * DensityHolder.dpPx
                            addFriends.animate()
                                .alpha(1f)
                                .translationY(0f)
                                .setDuration(100)
                                .start()
                        }, 500)
                    } else {
                        addFriends.visibility = View.GONE
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectedTab = position
            }
        })

        // Tab child views are matched to the tabs list by index, so their order in the layout must
        // follow it.
        requireView().findViewById<LinearLayout>(R.id.tabs)?.let { tabIcons ->
            val tabViews = (0 until tabIcons.childCount).mapNotNull { tabIcons.getChildAt(it) }
            TabViewUtils.updateTabViews(context, tabViews, tabs)
            TabViewUtils.setupTabPager(
                context,
                tabViews,
                ProfileStateProvider,
                requireView().findViewById<FlowPager>(R.id.tab_pager),
                TabClickHandler(this)
            )
        }

        // Applies the stored values now instead of waiting for the next change.
        accountListener.invoke(SupercellId.sharedServices.persistentAccountStorage.value)
        friendsListener.invoke(SupercellId.sharedServices.friends.value)
    }

    /**
     * Registered here and removed in onDetach, so callbacks can arrive before onCreateView and
     * after the view is destroyed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.persistentAccountStorage.addListener(accountListener)
        SupercellId.sharedServices.friends.addListener(friendsListener)
        SupercellId.sharedServices.clientState.addListener(stateListener)
    }

    override fun onDetach() {
        SupercellId.sharedServices.friends.removeListener(friendsListener)
        SupercellId.sharedServices.persistentAccountStorage.removeListener(accountListener)
        SupercellId.sharedServices.clientState.removeListener(stateListener)
        super.onDetach()
    }

    /**
     * The key must match the one read in onViewStateRestored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selectedTab", selectedTab)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Without a saved key, the pager keeps its current item.
        if (savedInstanceState?.containsKey("selectedTab") == true) {
            val tab = savedInstanceState.getInt("selectedTab")
            requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = tab
        }
    }

    /**
     * Mobile landscape gets only the base animation. ENTER fades the status in after 600ms for
     * 175ms, ending at 775ms. FADE_IN ends at 475 + 175 = 650ms. SLIDE_IN also fades the image
     * container and ends at 350ms.
     */
    override fun runEntryAnimation(view: View, animation: AnimationIn, savedInstanceState: Boolean) {
        super.runEntryAnimation(view, animation, savedInstanceState)

        if (!UiUtils.isMobileLandscape(resources)) {
            when (animation) {
                AnimationIn.ENTER -> {
                    requireView().findViewById<FrameLayout>(R.id.profile_image_container)?.playSpringEntry(300L)

                    listOfNotNull(
                        requireView().findViewById<ImageView>(R.id.online_status_indicator),
                        requireView().findViewById<TextView>(R.id.online_status_text)
                    ).forEach {
                        it.alpha = 0f
                        it.animate()
                            .alpha(1f)
                            .setStartDelay(600L)
                            .setDuration(175L)
                            .setInterpolator(Interpolators.easeInOut)
                            .start()
                    }
                }
                AnimationIn.FADE_IN -> {
                    requireView().findViewById<FrameLayout>(R.id.profile_image_container)?.playSpringEntry(175L)

                    listOfNotNull(
                        requireView().findViewById<ImageView>(R.id.online_status_indicator),
                        requireView().findViewById<TextView>(R.id.online_status_text)
                    ).forEach {
                        it.alpha = 0f
                        it.animate()
                            .alpha(1f)
                            .setStartDelay(475L)
                            .setDuration(175L)
                            .setInterpolator(Interpolators.easeInOut)
                            .start()
                    }
                }
                AnimationIn.SLIDE_IN -> {
                    listOfNotNull(
                        requireView().findViewById<FrameLayout>(R.id.profile_image_container),
                        requireView().findViewById<ImageView>(R.id.online_status_indicator),
                        requireView().findViewById<TextView>(R.id.online_status_text)
                    ).forEach {
                        it.alpha = 0f
                        it.animate()
                            .alpha(1f)
                            .setStartDelay(175L)
                            .setDuration(175L)
                            .setInterpolator(Interpolators.easeInOut)
                            .start()
                    }
                }
            }
        }
    }

    override fun runExitAnimation(view: View, animation: AnimationOut, savedInstanceState: Boolean, result: t<Boolean>) {
        // Mobile landscape skips these fades. They start before super runs, with no delay, and
        // last 175ms.
        if (!UiUtils.isMobileLandscape(resources)) {
            when (animation) {
                AnimationOut.SLIDE_OUT -> {
                    listOfNotNull(
                        requireView().findViewById<FrameLayout>(R.id.profile_image_container),
                        requireView().findViewById<ImageView>(R.id.online_status_indicator),
                        requireView().findViewById<TextView>(R.id.online_status_text)
                    ).forEach {
                        it.alpha = 1f
                        it.animate()
                            .alpha(0f)
                            .setStartDelay(0L)
                            .setDuration(175L)
                            .setInterpolator(Interpolators.easeInOut)
                            .start()
                    }
                }
            }
        }

        super.runExitAnimation(view, animation, savedInstanceState, result)
    }

    override fun onStart() {
        super.onStart()

        // The head is the last HeadLoggedInLandscapeFragment in the R.id.head container. When
        // there is none, only the tab icons are updated.
        fragmentManager
            ?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance(HeadLoggedInLandscapeFragment::class.java)
            ?.lastOrNull()
            ?.let { head ->
                head.pageIndex?.takeIf { it >= 0 }?.let { page ->
                    requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = page
                }
                // A non-negative pageIndex is applied once, then cleared, so later starts keep the
                // pager's own position.
                head.pageIndex = null
                // Bound here and unbound with null in onStop, so the head only drives the pager
                // while this fragment is started.
                head.bindPager(requireView().findViewById(R.id.tab_pager))
                head.selectTab(requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
            }

        requireView().findViewById<LinearLayout>(R.id.tabs)?.let { tabIcons ->
            val tabViews = (0 until tabIcons.childCount).mapNotNull { tabIcons.getChildAt(it) }
            // Icons follow currentItem, which the head's pageIndex may just have changed.
            TabViewUtils.selectTab(context, tabViews, tabs, requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
        }
    }

    override fun onStop() {
        fragmentManager
            ?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance(HeadLoggedInLandscapeFragment::class.java)
            ?.lastOrNull()
            ?.bindPager(null)
        super.onStop()
    }

    internal class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_profile_head, container, false)
    }

    companion object {
        /**
         * Order is relied on: index 0 must stay the friends tab for the add-friends button logic.
         */
        internal val tabs = listOf(
            TabData(
                "account_friends_tab",
                "tab_icon_face_blue.png",
                "tab_icon_face_red.png",
                "tab_icon_face_disabled.png",
                "tab_icon_face_disabled.png",
                FriendsFragment::class.java
            ),
            TabData(
                "account_games_tab",
                "tab_icon_star.png",
                "tab_icon_sword.png",
                "tab_icon_star_disabled.png",
                "tab_icon_sword_disabled.png",
                ConnectedGamesFragment::class.java
            )
        )

        /**
         * A null source leaves the image untouched. The view is looked up when the profile
         * arrives, so nothing is set if it is gone by then.
         */
        @JvmStatic
        fun onAccountChanged(receiver: ProfileFragment,
                             source: ProfileSource?) {
            if (source != null) {
                SupercellId.sharedServices.profileLoader.load().successUiWith(receiver) { fragment, profile ->
                    fragment.view?.findViewById<ImageView>(R.id.profile_image)?.let {
                        SupercellId.sharedServices.profileProvider.setImageIdWithRobotShadow(it, profile.imageIndex)
                    }
                }
            }
        }
    }
}
