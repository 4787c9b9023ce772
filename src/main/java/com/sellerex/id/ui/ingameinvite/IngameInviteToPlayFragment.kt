/*
 * Shows the in-game friends a player can invite to play, with a button for each friend and one to
 * invite all. The fragment keeps its current rows in friends. Every change goes through
 * updateFriendsList, which passes the new and previous rows to InviteFriendsLoader via async and
 * binds the result to InviteLoadSuccess or InviteLoadFailure. Clicks mark rows as sent before
 * socialApi.inviteToPlay is called, and failures are routed to InviteClickHandler or
 * InviteAllHandler. The friends service pushes results to a weakly registered
 * InviteResultListener, and BackStackEntry sizes the screen and picks its head and navigation
 * fragments.
 */
package com.sellerex.id.ui.ingameinvite

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadNoneFragment
import com.sellerex.id.ui.NavigationNoneFragment
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.util.*
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.android.synthetic.main.fragment_ingame_invite_to_play.view.*
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class IngameInviteToPlayFragment : BaseFragment() {
    /**
     * These give code outside the class access to the private friends list and updateFriendsList.
     */
    companion object {
        @JvmStatic
        fun submitFriends(ingameInviteToPlayFragment: IngameInviteToPlayFragment, invites: List<FriendInvite>) =
                ingameInviteToPlayFragment.updateFriendsList(invites)

        /**
         * Flips the clicked friend's row to sent before the request goes out, and a failure is
         * passed to InviteClickHandler. Only FriendInvite rows go into the submitted list, so the
         * invite-all and error rows are not passed on.
         */
        fun onInviteClicked(ingameInviteToPlayFragment: IngameInviteToPlayFragment, friend: FriendInvite) {
            SupercellId.sharedServices.analytics.run { trackEvent("Invite to Play", "click", "Invite") }

            val previousFriends = ingameInviteToPlayFragment.friends
            // When friends is still null the list stays as it is, but the invite below is still
            // sent.
            previousFriends?.filterIsInstance(FriendInvite::class.java)
                    ?.map { if (it.isSameItem(friend)) it.copy(inviteSent = true) else it }
                    ?.also { newFriends -> ingameInviteToPlayFragment.updateFriendsList(newFriends) }

            SupercellId.sharedServices.socialApi.inviteToPlay(setOf(friend.accountId)).let {
                it.failUiWith(ingameInviteToPlayFragment, InviteClickHandler(friend))
            }
        }

        fun onInviteAllClicked(ingameInviteToPlayFragment: IngameInviteToPlayFragment) {
            val allInvites = ingameInviteToPlayFragment.friends?.filterIsInstance(FriendInvite::class.java)

            // A null friends list falls back to an empty set, so the early return below also
            // covers a list that has not loaded. For rows A (sent), B and C, the set is {B, C}.
            val nonInvitedFriendIds = allInvites?.filter { !it.inviteSent }?.map { it.accountId }?.toSet() ?: emptySet()

            if (nonInvitedFriendIds.isNullOrEmpty()) return

            SupercellId.sharedServices.analytics.run { trackEvent("Invite to Play", "click", "Invite all") }

            val previousFriends = ingameInviteToPlayFragment.friends

            // Rows already sent stay unchanged, so only the rows whose ids go into the request are
            // copied as sent.
            previousFriends?.filterIsInstance(FriendInvite::class.java)
                    ?.map { if (!it.inviteSent) it.copy(inviteSent = true) else it }
                    ?.also { newFriends -> ingameInviteToPlayFragment.updateFriendsList(newFriends) }

            SupercellId.sharedServices.socialApi.inviteToPlay(nonInvitedFriendIds).let {
                // The handler gets the same id set that was sent, so a failure can be tied to
                // exactly those friends.
                it.failUiWith(ingameInviteToPlayFragment, InviteAllHandler(nonInvitedFriendIds))
            }
        }

        /**
         * The list shows the error row until the friends load again.
         */
        fun submitError(ingameInviteToPlayFragment: IngameInviteToPlayFragment, error: NormalizedError) =
                ingameInviteToPlayFragment.updateFriendsList(listOf(ErrorRow(error)))

        /**
         * Replaces the stored rows without rebinding the adapter or building a list.
         */
        fun setFriends(fragment: IngameInviteToPlayFragment, newFriends: List<RowItem>?) {
            fragment.friends = newFriends
        }

        fun getFriends(fragment: IngameInviteToPlayFragment) = fragment.friends
    }

    /**
     * Null means nothing has loaded yet, and onViewCreated uses that to choose between the spinner
     * and the list.
     */
    private var friends: List<RowItem>? = null

    /**
     * Held in a field because the friends service keeps only a WeakReference to it. This field is
     * what keeps it alive for as long as the fragment exists.
     */
    private val resultListener = InviteResultListener(this)
    /**
     * Binds each list built through updateFriendsList to the success and failure callbacks.
     */
    private val inviteLoader = PromiseCallbacks(InviteLoadSuccess(this), InviteLoadFailure(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_invite_to_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getFriends(this) == null) {
            view.friends_list.visibility = View.INVISIBLE
            view.progressBar.visibility = View.VISIBLE
        } else {
            view.friends_list.visibility = View.VISIBLE
            view.progressBar.visibility = View.INVISIBLE
        }
        view.friends_list.setHasFixedSize(true)

        val adapter = FriendsAdapter(this@IngameInviteToPlayFragment)
        // The adapter starts with the cached rows, so a recreated view shows the last list at once
        // instead of an empty one.
        adapter.items = getFriends(this) ?: emptyList()
        view.friends_list.layoutManager = LinearLayoutManager(context)
        view.friends_list.adapter = adapter

        val friendsService = SupercellId.sharedServices.friends
        // Feeds the service's current value to the listener straight away. It then registers for
        // later changes and asks for a fresh fetch.
        resultListener(friendsService.value)
        // The listener map is shared, so registration locks on it. The weak key means registering
        // does not by itself keep the listener alive.
        synchronized(friendsService.listeners) {
            friendsService.listeners.apply { put(WeakReference(resultListener), 0) }
        }
        SupercellId.sharedServices.friends.getFriends()
    }

    override val closeButton: View? get() = view?.findViewById<ImageButton>(R.id.toolbar_close_button)

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.run { trackView("Invite to Play") }
    }

    private fun updateFriendsList(newFriends: List<RowItem>) {
        // The loader receives both the new rows and the current ones. The stored friends field is
        // not assigned here.
        inviteLoader.bindPromise(async(InviteFriendsLoader(newFriends, friends)))
    }

    /**
     * Binds each row type to its own views and click listeners, which reach the fragment through
     * the adapter.
     */
    class FriendsAdapter(val fragment: IngameInviteToPlayFragment) : RowAdapter() {
        override fun onBindItem(holder: RowAdapter.RowViewHolder, position: Int, item: RowItem) {
            holder.containerView.apply {
                when (item) {
                    is InviteAllItem -> {
                        // Corner rounding depends on the row's position in items, as decided by
                        // roundTopCorners and roundBottomCorners.
                        applyListItemStyle(findViewById<LinearLayout>(R.id.invite_all_container), items.roundTopCorners(position), items.roundBottomCorners(position), 0, 0)

                        findViewById<TextView>(R.id.online_friend_count_label)?.run {
                            TextLocalizer.setLocalizedText(this,
                                    "ingame_invite_to_play_online_count", "count" to "${item.onlineCount}")
                        }

                        findViewById<Button>(R.id.invite_all_button).run {
                            setOnClickListener(InviteAllClickListener(this@FriendsAdapter))
                            // Once everyone is invited, the button turns gray and is disabled.
                            setTextColor(ContextCompat.getColor(context, if (!item.allInvited) R.color.text_blue else R.color.gray80))
                            isEnabled = !item.allInvited
                        }
                    }
                    is FriendInvite -> {
                        // Friend rows never round their top corners, and only the bottom corners
                        // depend on position.
                        applyListItemStyle(findViewById<LinearLayout>(R.id.friend_container), false, items.roundBottomCorners(position), 0, 0)

                        context?.resources?.let {
                            ProfileUtils.loadPortrait(item.portrait ?: "", findViewById<ImageView>(R.id.friendImageView), it)
                        }

                        // A friend without a name shows a short code built from the account id,
                        // drawn in gray.
                        findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: SupercellIdFormatter.toShortCode(item.accountId)
                        findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black))

                        findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton).run {
                            setOnClickListener(InviteClickListener(this@FriendsAdapter, item))
                            // A sent invite disables the button and switches the label to the sent
                            // text.
                            isEnabled = !item.inviteSent
                            TextLocalizer.setLocalizedText(this, if (item.inviteSent) "ingame_invite_to_play_sent" else "ingame_invite_to_play_invite")
                        }
                    }
                    is ErrorRow -> {
                        // Retrying fetches the friends again; the result arrives through the listener.
                        findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                            SupercellId.sharedServices.friends.getFriends()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds no state of its own: writeToParcel writes nothing and the Parcel constructor reads
     * nothing, so restoring it yields a default entry.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        override val isFullScreen = true

        override fun isAnimated() = true

        override fun isBodyVisible(resources: Resources) = UiUtils.isMobileLandscape(resources)

        /**
         * Adds 68 dp to the height. For a height of 1000 px with dpPx 2, the size is 1136.
         */
        override fun computeSize(resources: Resources, width: Int, height: Int, inset: Int) = height + (68 * DensityHolder.dpPx).roundToInt()

        override fun computeOffset(resources: Resources, width: Int, height: Int, inset: Int) = 0

        /**
         * Shifts the body by 30% of the width when width minus height and inset is at least 460
         * dp. With dpPx 2, width 2000, height 1000 and inset 0, 1000 ≥ 920, so the offset is 600.
         */
        override fun getOffset(resources: Resources, width: Int, height: Int, inset: Int) =
                if (width - height - inset >= (460 * DensityHolder.dpPx).roundToInt()) (width * 0.3f).roundToInt() else 0

        override fun getDefaultOffset(size: Int, minSize: Int, inset: Int): Int {
            // The shown part is the larger of 320 dp plus inset and 55.6% of size, and the rest
            // becomes the offset. With dpPx 2, size 2000 and inset 0, max(640, 1112) is 1112, so
            // the offset is 888, which falls to 0 if it is below minSize plus 40 dp.
            val offset = size - maxOf(320 * DensityHolder.dpPx + inset, size * 0.556f).roundToInt()
            return if (offset < minSize + (40 * DensityHolder.dpPx).roundToInt()) 0 else offset
        }

        override val bodyFragmentClass: Class<out BaseFragment> = IngameInviteToPlayFragment::class.java
        /**
         * In mobile landscape there is no head, which matches isBodyVisible returning true only
         * there.
         */
        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> =
                if (UiUtils.isMobileLandscape(resources)) HeadNoneFragment::class.java else InviteToPlayHeadFragment::class.java

        override fun navigationFragmentClass(resources: Resources) = NavigationNoneFragment::class.java

        constructor(parcel: Parcel) : this()

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = InviteToPlayCreator()
        }
    }

    /**
     * The header shown when the screen is not in mobile landscape, and it supplies its own close
     * button.
     */
    class InviteToPlayHeadFragment : BaseFragment() {
        override val closeButton: View? get() = view?.findViewById<ImageButton>(R.id.head_close_button)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
                inflater.inflate(R.layout.fragment_ingame_invite_to_play_head, container, false)

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
