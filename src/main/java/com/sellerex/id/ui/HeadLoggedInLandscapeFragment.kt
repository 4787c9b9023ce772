/*
 * Builds the landscape header for a logged-in user: the profile image and name, settings and
 * messages buttons, a tab bar tied to the profile tabs, and a pending-invite badge. Shared profile
 * and friends listeners registered in onViewCreated fill in the avatar, name and badge, and are
 * removed again in onDestroyView. The selected tab and avatar URL survive recreation through the
 * saved state; onStart then reapplies the tab. updateOverlayState looks at the main activity's
 * back stack. When an add-friends screen is on it, the tab controls are swapped for the code-info
 * icons and the toolbar guide's top margin changes, with an animation after a page change.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Placeholder
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.ingameaddfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.ProfileSource
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.TabViewUtils
import com.sellerex.id.util.endMargin
import com.sellerex.id.util.endPadding
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.runAfterLayout
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class HeadLoggedInLandscapeFragment : BaseFragment() {
    /**
     * Written only by the no-pager tab handler in bindPager; it records the last tab tapped there.
     */
    var pageIndex: Int? = null

    /**
     * Last avatar URL loaded into the portrait. It lets accountListener skip reloading an
     * unchanged image and is stored in the saved state.
     */
    private var avatarImageUrl: String? = null
    private var selectedTab: Int = 0
    /**
     * Result of the previous updateOverlayState call, used to detect when an overlay appears or
     * disappears.
     */
    private var overlayShown = false
    /**
     * Running top-margin animation of the toolbar guide, kept so that a later margin change can
     * cancel it first.
     */
    private var topMarginAnimator: ValueAnimator? = null

    /**
     * Runs after onViewCreated and before onStart. The tab restored here is applied by onStart,
     * and the avatar is reloaded at once because the view already exists.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        savedInstanceState?.run {
            if (containsKey("avatarImage")) {
                avatarImageUrl = getString("avatarImage")
                ProfileUtils.loadPortrait(avatarImageUrl ?: "", requireView().findViewById(R.id.head_profile_image), resources)
            }

            if (containsKey("selectedTab")) {
                selectedTab = getInt("selectedTab")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_head_logged_in_landscape, container, false)
        // Reset for every new view, so the first updateOverlayState on it treats the header as
        // having no overlay and only changes button visibility if one is found.
        overlayShown = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.head_settings_button)?.setOnClickListener {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
            pushStack(SettingsFragment.BackStackEntry())
        }

        view.findViewById<ImageButton>(R.id.head_messages_button)?.setOnClickListener {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
            pushStack(MessagesFragment.BackStackEntry())
        }

        // The same info popup as the add-friends screen's own button, anchored to this one.
        view.findViewById<ImageButton>(R.id.head_my_code_info_button)?.setOnClickListener { button ->
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
            toMainActivity()?.showDialogFragment(
                InfoDialogFragment.newInstance(button.frameOnScreen, R.layout.my_code_info_dialog_content, resources.isMobileLandscape))
        }

        view.findViewById<ImageView>(R.id.head_profile_image)?.setOnClickListener {
            pushStack(ProfileFragment.BackStackEntry())
        }

        // Clicks on the portrait open the profile without the default click sound.
        view.findViewById<ImageView>(R.id.head_profile_image)?.apply {
            isSoundEffectsEnabled = false
        }

        view.findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.run {
            // The drawable loads asynchronously. Holding the text view weakly means a load that
            // finishes after the view is gone sets nothing.
            val weakReference = WeakReference(this)
            SupercellId.sharedServices.localAssetManager.loadDrawable("AccountIcon.png") { drawable, _ ->
                weakReference.get()?.let { TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, drawable, null) }
            }
        }

        // Starts without a pager, so tab taps swap the back stack. A caller can bind a pager
        // later.
        bindPager(null)

        // Get width of drop shadow.
        val resources = resources
        // The root and profile content are pulled past the end edge by the shadow width, and their
        // end padding grows by the same amount. The content stays where it was while the shadow
        // draws beyond the edge. Example: shadow 12, inset 20 gives each tab button an end margin
        // of -8.
        if (resources.isMobileLandscape) {
            val shadowSize = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

            view.findViewById<FrameLayout>(R.id.root)?.apply {
                endMargin = -shadowSize
                endPadding += shadowSize
            }
            view.findViewById<RelativeLayout>(R.id.head_profile_content)?.apply {
                endMargin = -shadowSize
                endPadding += shadowSize
            }
            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.apply {
                endMargin = -shadowSize
            }
            val insetEnd = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
                (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }.forEach {
                    it.endMargin = -insetEnd + shadowSize
                }
            }
        }

        // Both listeners stay registered until onDestroyView. getFriends requests data that
        // messagesListener receives.
        SupercellId.sharedServices.profile.addListener(accountListener)
        SupercellId.sharedServices.friends.addListener(messagesListener)
        SupercellId.sharedServices.friends.getFriends()

        // Every relayout of the portrait re-checks the overlay without animation.
        // updateOverlayState writes the guide margin only when it differs, so repeated calls leave
        // it unchanged.
        view.findViewById<ImageView>(R.id.head_profile_image).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateOverlayState()
        }
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the tab restored in onViewStateRestored, or tab 0, once the view is available.
        selectTab(selectedTab)
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.friends.removeListener(messagesListener)
        SupercellId.sharedServices.profile.removeListener(accountListener)

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The avatar key is written only when a URL is known, which is why the restore path checks
        // containsKey.
        outState.putInt("selectedTab", selectedTab)

        avatarImageUrl?.let {
            outState.putString("avatarImage", it)
        }

        super.onSaveInstanceState(outState)
    }

    override fun runEntryAnimation(view: View, animation: AnimationIn, backgroundAnimation: Boolean) {
        super.runEntryAnimation(view, animation, backgroundAnimation)

        view.runAfterLayout {
            // Waits for layout so the guide and buttons have their sizes. The change animates only
            // for a page change; other entry kinds apply it at once.
            updateOverlayState(animation == AnimationIn.PAGE_CHANGED)
        }
    }

    /**
     * Refreshes the tab views and installs the tab click handler. With a pager, a tap moves the
     * pager and selectedTab follows it. Without one, a tap selects the tab here and resets the
     * activity's back stack to a profile entry.
     */
    fun bindPager(pager: ViewPager?) {
        view?.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
            val tabButtons = (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }
            TabViewUtils.updateTabViews(context, tabButtons, ProfileFragment.tabs)
            TabViewUtils.setupTabPager(context, tabButtons, { ProfileFragment.tabs }, pager) { tabView, tab ->
                if (pager != null) {
                    // Hooked to ProfileFragment ViewPager to keep up to date.
                    selectedTab = tab
                    // Tapping the tab that is already current does not move the pager, so the
                    // sound and icon animation are played here instead.
                    if (pager.currentItem != tab) {
                        pager.setCurrentItem(tab)
                    } else {
                        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
                        TabViewUtils.animateIconPair(tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left), tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right), 13)
                    }
                } else {
                    // No ViewPager, just switch between fragments.
                    pageIndex = tab
                    selectTab(tab)
                    SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
                    TabViewUtils.animateIconPair(tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left), tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right), 13)

                    // Replace the back stack with the profile, reusing the top entry if it is one.
                    toMainActivity()?.run {
                        // Reusing a profile entry already on top avoids creating a new one. Any
                        // other top entry is replaced by a fresh profile entry.
                        val entry = backStackEntries.lastOrNull() as? ProfileFragment.BackStackEntry
                                ?: ProfileFragment.BackStackEntry()
                        setStack(entry)
                    }
                }
            }
        }
    }

    /**
     * Stores the index and updates the selected state of the settings button, the messages button
     * and the tab buttons. Does nothing while the view or tab bar is missing, and the index is
     * then not stored.
     */
    fun selectTab(selectedTab: Int) {
        view?.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
            val tabButtons = (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }
            this.selectedTab = selectedTab
            // Settings and messages use the tab indices -1 and -2.
            view?.findViewById<ImageButton>(R.id.head_settings_button)?.isSelected = selectedTab == -1
            view?.findViewById<ImageButton>(R.id.head_messages_button)?.isSelected = selectedTab == -2
            TabViewUtils.selectTab(context, tabButtons, ProfileFragment.tabs, selectedTab)
        }
    }

    private fun pushStack(entry: BackStack.Entry) {
        toMainActivity()?.push(entry)
    }

    /**
     * Invoked by the profile service with a possibly null source. A null account clears the name
     * text and loads the portrait with no URL.
     */
    private val accountListener: ((ProfileSource?) -> Unit) = { source ->
        val account = source?.resolveProfile()
        view?.run {
            findViewById<ImageView>(R.id.head_profile_image)?.let { profileImage ->
                if (avatarImageUrl != account?.avatarImage) {
                    avatarImageUrl = account?.avatarImage
                    ProfileUtils.loadPortrait(account?.avatarImage ?: "", profileImage, resources)
                }
            }

            findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.text = account?.name ?: ""
        }
    }

    /**
     * A null result, an error result or a list with no invites gives a count of 0, which hides the
     * badge. For example, 3 received invites show "3".
     */
    private val messagesListener = { either: Either<IdFriends, NormalizedError>? ->
        val count = either?.left?.receivedInvites?.size ?: 0
        view?.findViewById<TextView>(R.id.head_messages_indicator)?.let { messagesIndicatorView ->
            messagesIndicatorView.visibility = if (count <= 0) View.GONE else View.VISIBLE
            messagesIndicatorView.text = count.toString()
        }
        Unit
    }

    private fun updateOverlayState(animated: Boolean = false) {
        val lastOverlayShown = overlayShown
        // An overlay counts as shown when any back-stack entry is an invite-friends or in-game
        // add-friends screen. With no activity it counts as not shown.
        overlayShown = toMainActivity()?.backStackEntries
                ?.any { it is InviteFriendsFragment.BackStackEntry || it is IngameAddFriendsFragment.BackStackEntry } ?: false

        // Get toolbar guide.
        val guide = view?.findViewById<Placeholder>(R.id.toolbarGuide)
        if (guide != null) {
            val marginParams = guide.marginLayoutParams
            if (marginParams != null) {
                // Leave room for the navigation bar unless an overlay is shown.
                val topMargin = if (overlayShown) 0 else if (view?.let { ViewCompat.getLayoutDirection(it) } == ViewCompat.LAYOUT_DIRECTION_RTL) resources.getDimensionPixelSize(R.dimen.landscape_navigation_height) else if (toMainActivity()?.hasCutout() == true) resources.getDimensionPixelSize(R.dimen.landscape_navigation_height) else 0
                if (marginParams.topMargin != topMargin) {
                    // Cancel old animator if any.
                    topMarginAnimator?.run {
                        // Stops a still-running margin animation so it cannot keep overwriting the
                        // new target.
                        cancel()
                        topMarginAnimator = null
                    }

                    if (animated) {
                        // Get animation data.
                        val startTopMargin = marginParams.topMargin

                        // Animate margin change.
                        val animator = ValueAnimator.ofInt(startTopMargin, topMargin)
                                .setDuration(350L)

                        // Each frame writes the value into the shared params and reassigns them,
                        // so the guide lays out again at the new margin.
                        animator.addUpdateListener { animation ->
                            // Set guide margin.
                            marginParams.topMargin = animation.animatedValue as Int
                            guide.layoutParams = marginParams
                        }
                        animator.start()
                        topMarginAnimator = animator
                    } else {
                        // Set guide margin.
                        marginParams.topMargin = topMargin
                        guide.layoutParams = marginParams
                    }
                }
            }
        }

        // Was overlay hidden or shown?
        if (overlayShown != lastOverlayShown) {
            // Get tab buttons.
            val tabButtons = listOfNotNull<View>(view?.findViewById<ImageButton>(R.id.head_messages_button),
                    view?.findViewById<FrameLayout>(R.id.head_messages_indicator_container),
                    view?.findViewById<ImageButton>(R.id.head_settings_button),
                    view?.findViewById<View>(R.id.head_tab_bar_divider),
                    view?.findViewById<View>(R.id.head_tab_bar_background),
                    view?.findViewById<FrameLayout>(R.id.head_tab_bar))

            // Get icon buttons.
            val iconButtons = listOfNotNull<ImageView>(view?.findViewById<ImageButton>(R.id.head_my_code_info_button),
                    view?.findViewById<ImageView>(R.id.head_qr_code))

            // Tab buttons are hidden and icon buttons shown while an overlay is shown.
            val tabButtonsVisibility = if (overlayShown) View.INVISIBLE else View.VISIBLE
            // The two groups always have opposite visibility: tab controls while no overlay is
            // shown, the code-info and QR icons while one is.
            val iconButtonsVisibility = if (overlayShown) View.VISIBLE else View.INVISIBLE

            if (animated) {
                // Get animation data.
                val tabButtonsEndAlpha = if (overlayShown) 0f else 1f
                // The group being hidden fades out first, and the group being shown starts after
                // 175 ms, the length of one fade. The result is a fade-out followed by a fade-in
                // rather than a crossfade.
                val tabButtonsAnimationStartDelay = if (overlayShown) 0L else 175L
                val iconButtonsEndAlpha = if (overlayShown) 1f else 0f
                val iconButtonsAnimationStartDelay = if (overlayShown) 175L else 0L

                // Animate.
                tabButtons.forEach { button ->
                    button.visibility = View.VISIBLE
                    // Each view is made visible at the opposite alpha so the fade is seen
                    // whichever state it was in before.
                    button.alpha = 1f - tabButtonsEndAlpha
                    button.animate().alpha(tabButtonsEndAlpha)
                            .setStartDelay(tabButtonsAnimationStartDelay)
                            .setDuration(175L).setInterpolator(Interpolators.linear)
                            .setListener(object : Animator.AnimatorListener {
                                // Starting another fade on the same view cancels this one. The
                                // flag stops the cancelled fade's end callback from applying an
                                // outdated visibility.
                                private var canceled = false

                                override fun onAnimationRepeat(animation: Animator) {
                                    // ignore
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    if (!canceled) {
                                        button.visibility = tabButtonsVisibility
                                    }
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                    canceled = true
                                }

                                override fun onAnimationStart(animation: Animator) {
                                    // ignore
                                }
                            }).start()
                }
                iconButtons.forEach { button ->
                    button.visibility = View.VISIBLE
                    button.alpha = 1f - iconButtonsEndAlpha
                    button.animate().alpha(iconButtonsEndAlpha)
                            .setStartDelay(iconButtonsAnimationStartDelay)
                            .setDuration(175L).setInterpolator(Interpolators.linear)
                            .setListener(object : Animator.AnimatorListener {
                                // Same guard as for the tab buttons: a cancelled fade leaves the
                                // icon's visibility to the animation that replaced it.
                                private var canceled = false

                                override fun onAnimationRepeat(animation: Animator) {
                                    // ignore
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    if (!canceled) {
                                        button.visibility = iconButtonsVisibility
                                    }
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                    canceled = true
                                }

                                override fun onAnimationStart(animation: Animator) {
                                    // ignore
                                }
                            }).start()
                }
            } else {
                // Hide or show buttons.
                tabButtons.forEach {
                    // Alpha is reset to 1 so a fade that was interrupted earlier does not leave a
                    // visible button partly transparent.
                    it.visibility = tabButtonsVisibility
                    it.alpha = 1f
                }
                iconButtons.forEach {
                    it.visibility = iconButtonsVisibility
                    it.alpha = 1f
                }
            }
        }
    }

    companion object {
        /**
         * Returns 0 when 10.7% of the space between the safe insets is under 57 dp, otherwise
         * safeStart plus that offset. Example with dpPx 3: root 2000 and insets of 100 give 1800,
         * offset 193 (at least 171), result 293. Root 1080 with no insets gives 116, which is
         * under 171, so the result is 0.
         */
        fun computeStartOffset(root: Int, safeStart: Int, safeEnd: Int): Int {
            val displayVerticalSpace = root - safeStart - safeEnd
            val startOffset = (0.107f * displayVerticalSpace).roundToInt()
            return if (startOffset < (57 * DensityHolder.dpPx).roundToInt()) {
                // No top padding.
                0
            } else {
                safeStart + startOffset
            }
        }

        /**
         * Takes 33% of the space between the insets, clamped to 160–220 dp, and adds safeStart.
         * Example with dpPx 3: a space of 1800 gives 594, inside 480–660, so the result is 694
         * with safeStart 100. A space of 1080 gives 356.4, which is raised to 480.
         */
        fun computeEndOffset(root: Int, safeStart: Int, safeEnd: Int): Int {
            val displayVerticalSpace = root - safeStart - safeEnd
            val minOffset = 160 * DensityHolder.dpPx
            val maxOffset = 220 * DensityHolder.dpPx
            var startOffset = 0.33f * displayVerticalSpace
            if (startOffset < minOffset) {
                startOffset = minOffset
            } else if (startOffset > maxOffset) {
                startOffset = maxOffset
            }
            return safeStart + startOffset.roundToInt()
        }
    }
}
