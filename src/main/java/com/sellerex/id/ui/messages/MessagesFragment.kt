/*
 * Shows the friend requests the account has received and lets the user open, accept or reject each
 * one. The list is rebuilt only by showRequests, which gets the current friends value when the
 * view is created and every later change through friendsListener. That listener is registered from
 * attach to detach, which is longer than the view lives, so showRequests has to tolerate a missing
 * view. Accept, reject and retry only start calls on the shared friends service. The fragment
 * handles just their failures and waits for the listener to deliver the new rows. BackStackEntry
 * tells the navigation which head, toolbar and size to use for this page.
 */
package com.sellerex.id.ui.messages

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.sound.SoundPlayer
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
import com.sellerex.id.ui.profile.ProfileRowUtils
import com.sellerex.id.ui.toBackStackEntry
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowItem
import com.sellerex.id.util.TabViewUtils
import com.sellerex.id.util.applyListItemStyle
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import kotlin.math.roundToInt

/**
 * The messages of the own profile: the received friend requests, each to accept or decline. The
 * rows follow the friends cache, which accepting and declining update at once before the server
 * answers; a failed call shows its error.
 */
internal class MessagesFragment : BaseFragment() {

    /**
     * Rows are identified by the friend's scid. Contents are compared through data class equality
     * on the whole friend info, so a changed name or avatar counts as new contents of the same
     * row.
     */
    private data class RequestRow(val friend: IdFriendInfo) : RowItem {
        override val viewType: Int get() = R.layout.fragment_messages_list_item_request

        override fun isSameItem(other: RowItem): Boolean = other is RequestRow && other.friend.scid == friend.scid

        override fun hasSameContents(other: RowItem): Boolean = other == this
    }

    /**
     * Looked up on every access, so it is null before the view exists and after it is destroyed.
     */
    override val content: View?
        get() = view?.findViewById(R.id.toolbar_wrapper)

    override val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.messagesList)

    /**
     * Kept in one field so that removeListener in onDetach receives the very object that
     * addListener got in onAttach.
     */
    private val friendsListener = { friends: Either<IdFriends, NormalizedError>? ->
        showRequests(friends)
    }

    /**
     * Click listeners are set again on every bind, so a recycled view always acts on the friend it
     * currently shows.
     */
    private val adapter = object : RowAdapter() {
        override fun onBindItem(holder: RowAdapter.RowViewHolder, position: Int, item: RowItem) {
            val view = holder.containerView
            when (item) {
                is RequestRow -> {
                    val friend = item.friend
                    // Corner rounding depends on where the row sits in the items list, so rows at
                    // the ends of a group get rounded edges.
                    applyListItemStyle(view, items.roundTopCorners(position), items.roundBottomCorners(position), 0, 0)
                    view.findViewById<TextView>(R.id.friendNameLabel).text = friend.name
                    ProfileUtils.loadPortrait(friend.avatarImage ?: "", view.findViewById<ImageView>(R.id.friendImageView), view.resources)
                    view.setOnClickListener {
                        // If toBackStackEntry returns null, the tap does nothing.
                        PresentationInfo.FriendInfo(friend.scid, friend.name, friend.avatarImage).toBackStackEntry()?.let {
                            toMainActivity()?.push(it)
                        }
                    }
                    view.findViewById<View>(R.id.acceptButton).setOnClickListener {
                        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
                        // A list of one scid is sent. Only a failure is handled here; a success
                        // changes the rows through friendsListener.
                        SupercellId.sharedServices.friends.acceptFriendRequests(listOf(friend.scid)).failUiWith { showError(it) }
                    }
                    view.findViewById<View>(R.id.rejectButton).setOnClickListener {
                        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
                        SupercellId.sharedServices.friends.rejectRequest(friend.scid).failUiWith { showError(it) }
                    }
                }
                is ErrorRow -> view.findViewById<View>(R.id.errorRetryButton).setOnClickListener {
                    showRequests(null)
                    SupercellId.sharedServices.friends.getFriends().failUiWith {
                        showRequests(Either.Right(NormalizedError.fromException(it)))
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabViewUtils.setupSubPageTitle(view.findViewById(R.id.toolbar_tabs), "account_messages_heading")
        view.findViewById<RecyclerView>(R.id.messagesList).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        // The cached value is shown first, so known requests or an error appear at once instead of
        // an empty list.
        showRequests(SupercellId.sharedServices.friends.value)
        // The fresh requests arrive through the friends listener.
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With no active view, showRequests returns early, so updates that arrive between view
        // destruction and detach are dropped.
        SupercellId.sharedServices.friends.addListener(friendsListener)
    }

    override fun onDetach() {
        SupercellId.sharedServices.friends.removeListener(friendsListener)
        super.onDetach()
    }

    /**
     * Index -2 marks the messages button of the landscape head as selected.
     */
    override fun onStart() {
        super.onStart()
        // Only fragments in the R.id.head container that are landscape heads qualify, and the most
        // recently added one is chosen. Nothing happens when there is no fragment manager or no
        // such head.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadLoggedInLandscapeFragment>()
            ?.lastOrNull()
            ?.selectTab(-2)
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Messages")
    }

    /**
     * The progress bar shows while there are no friends yet; no requests show a message row.
     */
    private fun showRequests(friends: Either<IdFriends, NormalizedError>?) {
        val view = view ?: return
        // For example, two received invites become two RequestRows before expandSections runs.
        // ifEmpty checks the list after expansion, and zero invites become the single
        // empty-message row. A null value means nothing is known yet.
        val rows: List<RowItem>? = when (friends) {
            is Either.Left -> ProfileRowUtils.expandSections(friends.value.receivedInvites.map(::RequestRow))
                .ifEmpty { listOf(MessageRow("account_messages_empty")) }
            is Either.Right -> listOf(ErrorRow(friends.value))
            else -> null
        }
        // The progress bar and the rows never show together, because an unknown state empties the
        // list.
        view.findViewById<View>(R.id.progressBar).visibility = if (rows == null) View.VISIBLE else View.INVISIBLE
        adapter.items = rows ?: emptyList()
        // The whole list is redrawn, without a diff, on every friends update.
        adapter.notifyDataSetChanged()
    }

    private fun showError(e: Exception) {
        toMainActivity()?.showError(e)
    }

    /**
     * Stands beside the profile like a tab of its head, as the settings do. The entry carries no
     * state.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        /**
         * The entry holds no fields, so this constructor reads nothing. It must stay in step with
         * writeToParcel, which writes nothing.
         */
        constructor(@Suppress("UNUSED_PARAMETER") parcel: Parcel) : this()

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = MessagesFragment::class.java

        override val isTopLevel: Boolean
            get() = true

        override fun hasHeader(resources: Resources) = true

        override fun isAnimated() = false

        /**
         * In mobile landscape the head is shown alone, without this body.
         */
        override fun isBodyVisible(resources: Resources) = !resources.isMobileLandscape

        override fun getDefaultOffset(width: Int, height: Int, measuredWidth: Int) =
            HeadLoggedInLandscapeFragment.computeStartOffset(width, height, measuredWidth)

        /**
         * Only left and the screen-size dimension count. For example, with left 40 and a size of
         * 300.6 the result is 40 + 301 = 341.
         */
        override fun computeSize(resources: Resources, width: Int, left: Int, right: Int): Int {
            val size = if (resources.isSmallScreen) Dimens.smallSize else Dimens.largeSize
            return left + size.roundToInt()
        }

        override fun computeOffset(resources: Resources, width: Int, left: Int, right: Int) =
            HeadLoggedInLandscapeFragment.computeEndOffset(width, left, right)

        /**
         * The order of the checks matters: a screen that is both mobile landscape and small gets
         * the landscape head.
         */
        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> = when {
            resources.isMobileLandscape -> HeadLoggedInLandscapeFragment::class.java
            resources.isSmallScreen -> LandscapeFragment::class.java
            else -> LoggedInHeadFragment::class.java
        }

        override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> =
            if (resources.isMobileLandscape) TabletHeaderFragment::class.java else PhoneToolbar::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
