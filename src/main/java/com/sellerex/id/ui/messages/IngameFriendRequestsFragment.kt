/*
 * Screen listing the friend requests the player received, fed by the shared friends store.
 * onViewCreated shows the store's current value, subscribes and asks for a refresh, and every
 * store update rebuilds all rows. Each request row can accept, decline or open the sender's public
 * profile. answer tracks the choice and shows any failure. The back stack entry places the screen
 * under the in-game add-friends entry, with back as the only way out.
 */
package com.sellerex.id.ui.messages

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.AnimatedFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.TabletHeaderFragment
import com.sellerex.id.ui.ingameaddfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowItem
import com.sellerex.id.util.SupercellIdFormatter
import com.sellerex.id.util.applyListItemStyle
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import kotlinx.coroutines.Deferred

/**
 * The friend requests the player received, opened from the in-game add-friends screen. Accepting
 * or declining changes the friends store at once, which the list follows.
 */
internal class IngameFriendRequestsFragment : BaseFragment() {

    /**
     * Rows match by the sender's scid. Any other change in the friend info redraws that row.
     */
    internal data class RequestItem(val friend: IdFriendInfo) : RowItem {
        override val viewType: Int get() = R.layout.fragment_ingame_friend_requests_list_item

        override fun isSameItem(other: RowItem) = other is RequestItem && other.friend.scid == friend.scid

        override fun hasSameContents(other: RowItem) = other == this
    }

    /**
     * Kept in a field: the store holds its listeners weakly.
     */
    private val requestsListener = { result: Either<IdFriends, NormalizedError>? -> showRequests(result) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ingame_friend_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.requests_list).run {
            layoutManager = LinearLayoutManager(context)
            adapter = RequestsAdapter(this@IngameFriendRequestsFragment)
        }
        val friends = SupercellId.sharedServices.friends
        // The cached value is shown first, so existing data appears before the refresh completes.
        showRequests(friends.value)
        // The listener field is the same instance later passed to removeListener, so removal finds
        // it.
        friends.addListener(requestsListener)
        friends.getFriends()
    }

    override fun onDestroyView() {
        // The listener is removed before super, and showRequests also returns early without a
        // view.
        SupercellId.sharedServices.friends.removeListener(requestsListener)
        super.onDestroyView()
    }

    /**
     * Reports this screen's view name to analytics.
     */
    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("In-Game - Friend Requests")
    }

    /**
     * No value yet shows the progress bar; an error shows the error row, no requests a message.
     */
    private fun showRequests(result: Either<IdFriends, NormalizedError>?) {
        val view = view ?: return
        // Example: two received invites give two RequestItems, none give one MessageRow, and an
        // error gives one ErrorRow. With no value the result is null, so the progress bar shows
        // over an empty list.
        val rows: List<RowItem>? = result?.left?.receivedInvites?.map { RequestItem(it) }?.ifEmpty { listOf(MessageRow("account_friend_requests_empty")) }
            ?: result?.right?.let { listOf(ErrorRow(it)) }
        view.findViewById<View>(R.id.requests_progress_bar).visibility = if (rows == null) View.VISIBLE else View.INVISIBLE
        val list = view.findViewById<RecyclerView>(R.id.requests_list)
        (list.adapter as? RequestsAdapter)?.run {
            items = rows.orEmpty()
            // The whole list is rebound on each update, with no diff.
            notifyDataSetChanged()
        }
    }

    /**
     * Only failures are handled here. On success the store update redraws the list, and the label
     * becomes the analytics event label.
     */
    private fun answer(label: String, request: Deferred<*>) {
        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", label)
        request.failUiWith(this) { fragment, error -> fragment.toMainActivity()?.showError(error) }
    }

    private class RequestsAdapter(val fragment: IngameFriendRequestsFragment) : RowAdapter() {
        /**
         * Request rows get a style, a portrait, a name and three tap handlers. Error rows get a
         * retry, and other rows need no binding.
         */
        override fun onBindItem(holder: RowAdapter.RowViewHolder, position: Int, item: RowItem) {
            val view = holder.containerView
            when (item) {
                is RequestItem -> {
                    val friend = item.friend
                    // Corner rounding depends on the row's position in items.
                    applyListItemStyle(view.findViewById(R.id.request_container), items.roundTopCorners(position), items.roundBottomCorners(position), 0, 0)
                    // A friend without an avatar passes an empty image name.
                    ProfileUtils.loadPortrait(friend.avatarImage ?: "", view.findViewById<ImageView>(R.id.request_image), view.resources)
                    view.findViewById<TextView>(R.id.request_name).run {
                        // Without a name the short code is shown, in gray.
                        text = friend.name ?: SupercellIdFormatter.toShortCode(friend.scid)
                        setTextColor(ContextCompat.getColor(context, if (friend.name == null) R.color.gray40 else R.color.black))
                    }
                    val friends = SupercellId.sharedServices.friends
                    view.findViewById<View>(R.id.request_accept_button).setOnClickListener {
                        // Accept goes through the batch call with a one-element list.
                        fragment.answer("Accept", friends.acceptFriendRequests(listOf(friend.scid)))
                    }
                    view.findViewById<View>(R.id.request_reject_button).setOnClickListener {
                        fragment.answer("Decline", friends.rejectRequest(friend.scid))
                    }
                    view.findViewById<View>(R.id.request_container).setOnClickListener {
                        // Opens the sender's public profile with the data already known. The
                        // presence fields are null when presence is null.
                        fragment.toMainActivity()?.push(PublicProfileFragment.BackStackEntry(
                            null, friend.scid, friend.avatarImage, friend.name, friend.presence?.system,
                            friend.presence?.username, friend.blockIncomingFriendRequests, null
                        ))
                    }
                }
                is ErrorRow -> view.findViewById<View>(R.id.errorRetryButton).setOnClickListener {
                    // Retry only asks for a refresh, and the store listener then redraws the list.
                    SupercellId.sharedServices.friends.getFriends()
                }
            }
        }
    }

    /**
     * Shown over the in-game add-friends screen, with its head; the navigation has a back button.
     */
    class BackStackEntry() : IngameAddFriendsFragment.BackStackEntry() {
        /**
         * The entry has no state of its own, so the parcel is not read.
         */
        constructor(@Suppress("UNUSED_PARAMETER") parcel: Parcel) : this()

        /**
         * Only the close button is hidden, which leaves back as the way out.
         */
        override val hiddenViewIds: Set<Int>
            get() = setOf(R.id.navigation_close_button)

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = IngameFriendRequestsFragment::class.java

        /**
         * Mobile landscape uses the tablet header. Otherwise the screen gets a light back
         * navigation.
         */
        override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> =
            if (resources.isMobileLandscape) TabletHeaderFragment::class.java else LightBackNavigationFragment::class.java

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
