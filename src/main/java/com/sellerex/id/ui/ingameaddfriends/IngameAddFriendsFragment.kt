/*
 * Runs the in-game add-friends screen. It inflates the layout, wires each row to its click
 * listener, and keeps the QR code and the friend-request badge in step with the shared profile and
 * friends sources, whose listeners stay registered from onAttach to onDetach. The nested
 * BackStackEntry tells the navigation stack how to size, offset and decorate the screen and which
 * head and navigation fragments go with it. HeadFragment is the header used outside mobile
 * landscape.
 */
package com.sellerex.id.ui.ingameaddfriends

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.AnimatedFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadLoggedInLandscapeFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.TabletHeaderFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.scancode.canShowScanCode
import com.sellerex.id.util.Either
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.ProfileSource
import kotlin.math.roundToInt

open class IngameAddFriendsFragment : BaseFragment() {

    /**
     * The share listener sets this while it opens the chooser and onResume clears it, so a second
     * tap cannot start another share.
     */
    internal var inviteInProgress = false

    /**
     * The listeners are kept in fields so that the same instances added in onAttach can be removed
     * in onDetach.
     */
    private val profileListener: (ProfileSource?) -> Unit = QrCodeLoader(this)

    private val friendRequestsListener: (Either<IdFriends, NormalizedError>?) -> Unit =
        FriendRequestsBadgeUpdater(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_ingame_add_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.my_code_info_button)?.setOnClickListener(MyCodeInfoClickListener(this))

        // When the device cannot show the scanner, the scan row is hidden and never gets a
        // listener.
        if (view.context.canShowScanCode()) {
            view.findViewById<LinearLayout>(R.id.scan_friends_code).setOnClickListener(ScanCodeClickListener(this))
        } else {
            view.findViewById<LinearLayout>(R.id.scan_friends_code).visibility = View.GONE
        }

        view.findViewById<LinearLayout>(R.id.share_invite).setOnClickListener(ShareInviteClickListener(this))

        view.findViewById<ConstraintLayout>(R.id.friend_requests).setOnClickListener(FriendRequestsClickListener(this))

        // The current profile and friends values are applied here because the view did not exist
        // yet when the listeners were registered in onAttach.
        profileListener(SupercellId.sharedServices.profile.value)

        friendRequestsListener(SupercellId.sharedServices.friends.value)
        // This requests a friends refresh, and the result reaches the badge through the listener
        // added in onAttach.
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onResume() {
        super.onResume()

        // Coming back to the screen, for example after the share chooser, makes the share row
        // usable again.
        inviteInProgress = false
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("In-Game - Invite Friends")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        SupercellId.sharedServices.profile.addListener(profileListener)
        SupercellId.sharedServices.friends.addListener(friendRequestsListener)
    }

    override fun onDetach() {
        super.onDetach()

        // Removing the same instances keeps the shared sources from holding this fragment after it
        // is detached.
        SupercellId.sharedServices.profile.removeListener(profileListener)
        SupercellId.sharedServices.friends.removeListener(friendRequestsListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The entry holds no state, so it writes nothing to the parcel and its creator simply builds a
     * fresh instance.
     */
    open class BackStackEntry : BackStack.Entry() {

        private val navigationButtonIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)

        override val hiddenViewIds: Set<Int>
            get() = navigationButtonIds

        override fun isAnimated() = true

        override val isTopLevel = true

        override fun getOffset(resources: Resources, parentWidth: Int, parentHeight: Int, selfHeight: Int): Int {
            // A wide parent gets a tenth of its width as the offset. At a dpPx of 2 the threshold
            // is 1200 px, so a 1400 px parent gives 140 and a 1000 px parent gives 0.
            return if (parentWidth >= (600 * DensityHolder.dpPx).roundToInt()) {
                (parentWidth * 0.1f).roundToInt()
            } else {
                0
            }
        }

        /**
         * The default offset and the end offset both reuse the landscape head fragment's
         * calculations.
         */
        override fun getDefaultOffset(parentWidth: Int, parentHeight: Int, selfHeight: Int): Int {
            return HeadLoggedInLandscapeFragment.computeStartOffset(parentWidth, parentHeight, selfHeight)
        }

        override fun computeSize(resources: Resources, parentWidth: Int, parentHeight: Int, selfHeight: Int): Int {
            // For example, a 1000 px parent at a dpPx of 1.5 gives 1000 + 102 = 1102.
            return parentHeight + (68 * DensityHolder.dpPx).roundToInt()
        }

        override fun computeOffset(resources: Resources, parentWidth: Int, parentHeight: Int, selfHeight: Int): Int {
            return HeadLoggedInLandscapeFragment.computeEndOffset(parentWidth, parentHeight, selfHeight)
        }

        /**
         * Mobile landscape pairs the tablet header with the landscape head fragment. Every other
         * layout uses the light navigation with the nested HeadFragment.
         */
        override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> {
            return if (resources.isMobileLandscape) {
                TabletHeaderFragment::class.java
            } else {
                LightNavigationFragment::class.java
            }
        }

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> {
            return if (resources.isMobileLandscape) {
                HeadLoggedInLandscapeFragment::class.java
            } else {
                HeadFragment::class.java
            }
        }

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = IngameAddFriendsFragment::class.java

        override fun isBodyVisible(resources: Resources) = false

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = EntryCreator()
        }

        class EntryCreator : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(source: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    class HeadFragment : BaseFragment() {

        /**
         * The button is looked up from the current view, so it is null before the view exists and
         * after it is destroyed.
         */
        override val closeButton: View?
            get() = view?.findViewById<ImageButton>(R.id.head_close_button)

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_ingame_add_friend_head, container, false)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
