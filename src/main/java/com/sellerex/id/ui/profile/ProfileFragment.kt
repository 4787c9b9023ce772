/*
 * Builds the logged-in profile screen: a header with avatar and online status, a pager of friends
 * and connected games, and an add-friends button shown only on the first page once paging rests.
 * Three listeners are added to the shared profile and friends services in onAttach and removed in
 * onDetach, and onActivityCreated also calls each once with the current value. The selected page
 * is saved and restored through instance state, while onStart and onStop bind and unbind the pager
 * to a landscape head fragment when one exists. BackStackEntry gives navigation the fragment
 * classes and sizes this screen uses.
 */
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
import kotlinx.coroutines.CompletableDeferred
import kotlin.math.abs
import kotlin.math.roundToInt

internal class ProfileFragment : BaseFragment() {
    /**
     * Back-stack description with no state of its own: every size, offset and fragment class is
     * computed from resources and the passed row height, so nothing is written to the parcel.
     */
    class BackStackEntry : BackStack.Entry, KParcelable {

        override fun isAnimated() = false

        override val isTopLevel: Boolean
            get() = true

        /**
         * The body is hidden in mobile landscape, the same case in which headFragmentClass and
         * navigationFragmentClass switch to the landscape head and the tablet header.
         */
        override fun isBodyVisible(resources: Resources) = !UiUtils.isMobileLandscape(resources)

        /**
         * Small screens get no offset; otherwise it is rowHeight plus the large dimension minus 87
         * dp. For example, with rowHeight 300, largeSize 48 and dpPx 2: 300 + 48 - 174 = 174
         * pixels.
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
         * Branches are tried in order, so a small screen takes the first one even if it would also
         * count as a tablet. For example, with dpPx 3 a screen that is neither gets 87 * 3 = 261
         * pixels whatever rowHeight is, while a small screen with rowHeight 200 gets 200 + 240 =
         * 440.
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

        override val bodyFragmentClass: Class<out BaseFragment> get() = fragmentClass

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        /**
         * The parcel is ignored because the entry carries no fields, matching the empty
         * writeToParcel.
         */
        @Suppress("UNUSED_PARAMETER")
        constructor(parcel: Parcel) : this()

        constructor() : super()

        companion object {
            // @JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism
            // looks up by that name.
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    /**
     * Index of the current pager page: written by onPageSelected, read to decide whether the
     * add-friends button may show (only on page 0), and saved under the selectedTab key in
     * onSaveInstanceState.
     */
    internal var selectedTab = 0

    /**
     * Held in a field so onDetach can remove the very same function instance that onAttach added;
     * a freshly built lambda would not match it.
     */
    private val accountListener = { account: ProfileSource? ->
        onAccountChanged(this, account)
    }

    /**
     * Refreshes the messages count, the received friend requests, on this fragment's view.
     */
    private val friendsListener: (Either<IdFriends, NormalizedError>?) -> Unit = ProfileMessagesCountCallback(this)

    /**
     * Can fire while attached but without a view, hence the guard. BlockedState uses INVISIBLE so
     * the indicator keeps its space.
     */
    private val stateListener = { source: ProfileSource? ->
        if (isAdded && view != null) {
            // The when has no else branch, so as an expression it must cover every type
            // ProfileState.of can return. Each branch first sets the icon and the label, then
            // yields the visibility given to the indicator only; for example, ActiveState shows
            // the online drawable and online label and leaves the indicator visible.
            requireView().findViewById<ImageView>(R.id.online_status_indicator)?.visibility = when (ProfileState.of(source)) {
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
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In mobile landscape the body keeps its inflated layout; elsewhere it is pulled up under
        // the header by the overdraw.
        if (!UiUtils.isMobileLandscape(resources)) {
            // abs keeps the value positive whatever the dimension's sign, so the margin always
            // moves the view up. For example, an overdraw of 24 px gives a top margin of -24 and
            // 24 px more top padding, so the view starts 24 px higher while its content stays in
            // place.
            val overdraw = abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
            view.marginLayoutParams?.topMargin = -overdraw
            view.setPadding(view.paddingLeft, view.paddingTop + overdraw, view.paddingRight, view.paddingBottom)
        }

        // Rendering of the current shared profile waits until the avatar image has been laid out;
        // if that view is absent, nothing is scheduled.
        view.findViewById<ImageView>(R.id.profile_image)?.runAfterLayout {
            onAccountChanged(this, SupercellId.sharedServices.profile.value)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each click handler is given this fragment; the avatar additionally has its click sound
        // turned off below.
        requireView().findViewById<ImageButton>(R.id.profile_settings_button)?.setOnClickListener(SettingsClickListener(this))

        requireView().findViewById<ImageButton>(R.id.profile_messages_button)?.setOnClickListener(MessagesClickListener(this))

        requireView().findViewById<ImageView>(R.id.profile_image)?.setOnClickListener(AvatarClickListener(this))

        requireView().findViewById<ImageView>(R.id.profile_image)?.isSoundEffectsEnabled = false

        // The child fragment manager is passed so the adapter works with fragments nested in this
        // one rather than in the activity.
        val adapter = TabPagerAdapter(childFragmentManager, tabs)
        val pager = requireView().findViewById<FlowPager>(R.id.tab_pager)
        pager.adapter = adapter

        val addFriends = requireView().findViewById<View>(R.id.addFriendsButton)
        addFriends.setOnClickListener(InviteFriendsClickListener(this))

        // Drives the add-friends button from the pager's scroll state, relying on selectedTab
        // being kept current by onPageSelected below.
        requireView().findViewById<FlowPager>(R.id.tab_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Any dragging or settling hides the button at once. Visibility is set before the
                // animation so it disappears immediately; cancel stops a show animation that may
                // still be running, and the end action keeps it gone.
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
                    // When the pager settles on page 0 and the button is not already visible, it
                    // reappears after 500 ms, starting transparent and 14 dp lower and moving into
                    // place over 100 ms. For example, with dpPx 2 it starts 28 px down. Settling
                    // on any other page hides it at once.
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

        // The tab icons are the children of the tabs container in order; they are styled from
        // tabs, then passed with the pager, ProfileStateProvider and a TabClickHandler to
        // setupTabPager.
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

        // Each listener is called once with the current shared value so the new view is filled
        // without waiting for the next change; the account is also shown again after the avatar's
        // layout, from onViewCreated.
        accountListener.invoke(SupercellId.sharedServices.profile.value)
        friendsListener.invoke(SupercellId.sharedServices.friends.value)
        stateListener.invoke(SupercellId.sharedServices.profile.value)

        // The add-friends badge counts the in-game friends not yet seen nor friends.
        SupercellId.sharedServices.ingameFriendIds.get().successUiWith(this, FriendsBadgeUpdater)
    }

    /**
     * Listeners stay registered from attach to detach, which can outlast the view, so they may
     * fire while there is no view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profile.addListener(accountListener)
        SupercellId.sharedServices.friends.addListener(friendsListener)
        SupercellId.sharedServices.profile.addListener(stateListener)
    }

    /**
     * Removes the same three instances that onAttach added, before calling super.
     */
    override fun onDetach() {
        SupercellId.sharedServices.friends.removeListener(friendsListener)
        SupercellId.sharedServices.profile.removeListener(accountListener)
        SupercellId.sharedServices.profile.removeListener(stateListener)
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read in onViewStateRestored.
        outState.putInt("selectedTab", selectedTab)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Only a bundle holding the key moves the pager. Setting currentItem makes ViewPager
        // report a changed page through onPageSelected, which updates selectedTab.
        if (savedInstanceState?.containsKey("selectedTab") == true) {
            requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = savedInstanceState.getInt("selectedTab")
        }
    }

    override fun runEntryAnimation(view: View, animation: AnimationIn, navigationFromMain: Boolean) {
        super.runEntryAnimation(view, animation, navigationFromMain)

        // Mobile landscape gets only the base animation; elsewhere the avatar container and status
        // views are animated as well, after super has run.
        if (!UiUtils.isMobileLandscape(resources)) {
            when (animation) {
                // ENTER passes 300 to playSpringEntry and fades the status in over 175 ms after a
                // 600 ms delay, so it is fully shown at 775 ms.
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
                // FADE_IN passes 175 to playSpringEntry and uses a 475 ms delay, so the status is
                // fully shown at 650 ms.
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
                // SLIDE_IN has no spring: all three views fade in together over 175 ms after a 175
                // ms delay, finishing at 350 ms.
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
                else -> {
                }
            }
        }
    }

    override fun runExitAnimation(view: View, animation: AnimationOut, navigationFromMain: Boolean, result: CompletableDeferred<Boolean>) {
        if (!UiUtils.isMobileLandscape(resources)) {
            when (animation) {
                // SLIDE_OUT fades the same three views out over 175 ms with no delay; they start
                // before super.runExitAnimation is called.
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
                else -> {
                }
            }
        }

        super.runExitAnimation(view, animation, navigationFromMain, result)
    }

    /**
     * Looks for the last fragment in the head container that is a HeadLoggedInLandscapeFragment;
     * when there is none, only the tab icons are updated.
     */
    override fun onStart() {
        super.onStart()

        fragmentManager
            ?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance(HeadLoggedInLandscapeFragment::class.java)
            ?.lastOrNull()
            ?.let { head ->
                head.pageIndex?.takeIf { it >= 0 }?.let { page ->
                    requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = page
                }
                head.pageIndex = null
                head.bindPager(requireView().findViewById(R.id.tab_pager))
                head.selectTab(requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
            }

        // Icons are marked from the pager's current item, which may just have changed above.
        requireView().findViewById<LinearLayout>(R.id.tabs)?.let { tabIcons ->
            val tabViews = (0 until tabIcons.childCount).mapNotNull { tabIcons.getChildAt(it) }
            TabViewUtils.selectTab(context, tabViews, tabs, requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
        }
    }

    override fun onStop() {
        // Undoes the binding from onStart by giving the head fragment, found the same way, a null
        // pager before super.onStop.
        fragmentManager
            ?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance(HeadLoggedInLandscapeFragment::class.java)
            ?.lastOrNull()
            ?.bindPager(null)
        super.onStop()
    }

    /**
     * Head used outside mobile landscape, as chosen by BackStackEntry.headFragmentClass; it only
     * inflates its layout.
     */
    internal class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_profile_head, container, false)
    }

    companion object {
        /**
         * Order defines page indexes: index 0 is the friends tab, the only page on which the
         * add-friends button shows, and index 1 is the connected games tab.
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
         * Shows the source in the header through ProfileUpdater; a null source shows the progress
         * bar. Views that are gone are skipped.
         */
        @JvmStatic
        fun onAccountChanged(fragment: ProfileFragment,
                             source: ProfileSource?) {
            // A new ProfileUpdater is created for each call and invoked with the source.
            ProfileUpdater(fragment)(source)
        }
    }
}
