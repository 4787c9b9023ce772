/*
 * Shows the player's in-game friends as a list headed by an add-all row, and lets the user send or
 * accept friend requests one at a time or all at once. Loaded profiles become FriendItem rows,
 * which applyFriends marks as seen, sorts and writes to the friends property. The property's
 * setter toggles the spinner and hands FriendsAdapter a DiffUtil result computed inside async.
 * Both request paths remove rows before the network call; a single request shows an error row on
 * failure, while the bulk sync puts failed rows back. Relationship changes from the friends
 * service update or remove rows, and the scids collected along the way are reported to client
 * state when the fragment detaches.
 */
package com.sellerex.id.ui.ingamefriends

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.Dimens
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.HeadLoggedInLandscapeFragment
import com.sellerex.id.ui.TabletHeaderFragment
import com.sellerex.id.ui.LandscapeFragment
import com.sellerex.id.ui.NavigationFragment
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.OkPromptFragment
import com.sellerex.id.ui.PhoneToolbar
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.SupercellIdFormatter
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.RowItem
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.applyListItemStyle
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.RelationshipService
import com.sellerex.id.util.ClientStateRepository
import com.sellerex.id.util.CacheUpdate
import com.sellerex.id.util.async
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.fragment_ingame_friends.*
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Body fragment of the in-game friends screen; it also listens to relationship and profile changes
 * so that rows update or leave when a friendship changes elsewhere.
 */
internal class IngameFriendsFragment : BaseFragment(), RelationshipService.RelationshipListener {
    companion object {
        /**
         * The rows whose requests failed come back to the list.
         */
        fun restoreFriends(fragment: IngameFriendsFragment, friends: List<FriendItem>) = fragment.applyFriends(friends)

        /**
         * Every list built here starts with the AddAllItem header carrying the friend count, even
         * when friends is empty.
         */
        private fun toRowItems(friends: List<FriendItem>, allAdded: Boolean): List<RowItem> =
            listOf(AddAllItem(friends.size, allAdded)) + friends

        /**
         * Marks rows whose scid is in seen, then sorts in three stable passes so the last key
         * dominates: unseen before seen, then named before unnamed, then by collator name.
         * Example: A seen, B unseen with no name and Cy unseen and named give Cy, B, A. A
         * non-empty list always gets allAdded true, which only matters to the header once its
         * count is zero.
         */
        private fun buildListItems(friends: List<FriendItem>, previous: List<RowItem>?, seen: Set<String>): List<RowItem> {
            // An empty list keeps the "all added" state only if the previous list showed it
            var allAdded = true
            if (friends.isEmpty()) {
                val addAllItem = previous?.firstOrNull { it is AddAllItem } as? AddAllItem
                if (addAllItem == null || !addAllItem.allAdded) {
                    allAdded = false
                }
            }
            val marked = friends.map { if (seen.contains(it.scid)) it.copy(seen = true) else it }
            val collator = SupercellId.sharedServices.config.collator
            return toRowItems(
                marked.sortedWith(compareBy(collator) { it.name.orEmpty() })
                    .sortedWith(compareBy { it.name == null })
                    .sortedWith(compareBy { it.seen }),
                allAdded
            )
        }
    }

    class FriendsAdapter(
        context: Context,
        val fragment: IngameFriendsFragment,
        items: List<RowItem>
    ) : RowAdapter(items) {
        private val showDivider = UiUtils.isLandscape(context.resources)
        /**
         * Receives the diffs computed when the fragment's friends property changes; the failure
         * callback does nothing, so a failed diff leaves the shown rows as they were.
         */
        val changeListener = PromiseCallbacks<RowDiffUtilResult>({ applyState(it) }, {})
        private val avatarCache = ImageLoader<Drawable> { source: String, loaded: (Drawable) -> Unit ->
            SupercellId.sharedServices.localAssetManager.loadDrawable(source) { drawable, _ -> loaded(drawable) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            return super.onCreateViewHolder(parent, viewType).apply {
                // Only row layouts that hold both views get this placement, and it runs after
                // layout because widths are zero until then.
                if (containerView.findViewById<ImageView>(R.id.newFriendIndicator) != null &&
                    containerView.findViewById<ImageView>(R.id.friendImageView) != null) {
                    ViewUtils.runAfterLayout(containerView) {
                        // Place the indicator on the end edge of the friend image
                        val indicator = containerView.findViewById<ImageView>(R.id.newFriendIndicator)
                        val image = containerView.findViewById<ImageView>(R.id.friendImageView)
                        // Example: an image at x 16 with width 48 and an indicator 12 wide puts
                        // the indicator at x 52.
                        indicator.x = image.x + image.width - indicator.width
                    }
                }
            }
        }

        override fun onBindItem(holder: RowAdapter.RowViewHolder, position: Int, item: RowItem) {
            val view = holder.containerView
            if (item is FriendItem) {
                // Top and bottom rounding are decided from the item's position within items, so
                // the ends of a run of rows get rounded edges.
                applyListItemStyle(
                    view.findViewById<LinearLayout>(R.id.friendContainer),
                    items.roundTopCorners(position),
                    items.roundBottomCorners(position),
                    0,
                    0
                )

                val resources = view.context?.resources
                if (resources != null) {
                    // A missing avatar is passed as an empty string, and the portrait is skipped
                    // when the view has no context resources.
                    ProfileUtils.loadPortrait(item.avatarImage ?: "", view.findViewById<ImageView>(R.id.friendImageView), resources)
                }

                val friendNameLabel = view.findViewById<TextView>(R.id.friendNameLabel)
                // Friends without a name show their short code, drawn in gray instead of black.
                friendNameLabel.text = item.name ?: SupercellIdFormatter.toShortCode(item.scid)
                val playingNameColor = ContextCompat.getColor(view.context, if (item.name == null) R.color.gray40 else R.color.black)
                friendNameLabel.setTextColor(playingNameColor)
                val holderRef = WeakReference(holder)
                // The icon can arrive after this holder has been recycled for another row; the
                // weak reference and the check that the holder's current position still holds this
                // item keep the icon off the wrong row.
                avatarCache.load("AppIcon_${SupercellId.sharedServices.config.game}.png") { icon ->
                    val boundHolder = holderRef.get()
                    if (boundHolder != null && items.getOrNull(boundHolder.adapterPosition) == item) {
                        view.findViewById<TextView>(R.id.friendPlayingNameLabel)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                    }
                }
                view.findViewById<TextView>(R.id.friendPlayingNameLabel).text = item.username
                val addButton = view.findViewById<Button>(R.id.addButton)
                // Re-enabled on each bind because holders are reused; this code never disables it,
                // it only dims it to 0.4 when the friend blocks incoming requests and has not sent
                // one.
                addButton.isEnabled = true
                addButton.alpha = if (item.relationship is IdRelationshipStatus.Acquaintance.RequestReceived || !item.blockIncomingFriendRequests) 1.0f else 0.4f
                // Tapping either the button or the whole row calls addFriend, which drops the row
                // at once.
                addButton.setOnClickListener {
                    fragment.addFriend(item)
                }
                view.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                    fragment.addFriend(item)
                }

                view.findViewById<ImageView>(R.id.newFriendIndicator).visibility = if (!item.seen) View.VISIBLE else View.GONE
            } else if (item is AddAllItem) {
                val addFriendCount = item.count
                // A positive count shows the add-all button; zero hides it, shows the sent icon
                // and picks the text from allAdded, which is true when a non-empty list was
                // emptied and false when the list loaded empty.
                if (addFriendCount > 0) {
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)?.run {
                        visibility = View.VISIBLE
                        // The dialog opens only when the host activity is a MainActivity.
                        setOnClickListener { (fragment.activity as? MainActivity)?.let { showAddAllDialog(it) } }
                    }
                    view.findViewById<ImageView>(R.id.allSentIconView)?.visibility = View.INVISIBLE
                    view.findViewById<TextView>(R.id.friendsToAddView)?.let {
                        TextLocalizer.setLocalizedText(it, "account_ingame_friend_add_all_title", "count" to addFriendCount.toString())
                    }
                } else {
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)?.visibility = View.GONE
                    view.findViewById<ImageView>(R.id.allSentIconView)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.friendsToAddView)?.let {
                        TextLocalizer.setLocalizedText(
                            it,
                            if (item.allAdded) "account_ingame_friend_all_added_title" else "account_ingame_friend_none_to_add_title"
                        )
                    }
                }
            } else if (item is ErrorRow) {
                val errorContainer = view.findViewById<LinearLayout>(R.id.errorContainer)
                val errorLayoutParams = errorContainer.let(ViewUtils::getMarginLayoutParams)
                if (errorLayoutParams !== null) {
                    // Error rows sit flush with the top because they replace the whole list.
                    errorLayoutParams.topMargin = 0
                }
                errorContainer.requestLayout()

                view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    // Clearing first brings the spinner back while the reload runs.
                    fragment.clearFriends()
                    fragment.loadFriends()
                }
            }
        }

        private fun showAddAllDialog(activity: MainActivity) {
            val builder = OkPromptFragment
                .OkPromptBuilder(
                    "account_ingame_friend_dialog_add_all_heading",
                    "account_ingame_friend_dialog_add_all_ok",
                    "account_ingame_friend_dialog_add_all_cancel"
                )
                .setTitleReplacement("game" to SupercellId.sharedServices.config.instantGameLocalizedName)
            val dialog = builder.build().apply {
                // Confirming the dialog runs syncRequests, which sends or accepts a request for
                // every friend row still listed.
                callback = {
                    fragment.syncRequests()
                }
            }
            activity.showDialogFragment(dialog)
        }

        private fun applyState(diff: RowDiffUtilResult) {
            // Only apply a diff that was computed against the rows currently shown
            if (items == diff.oldRows) {
                // A null newRows comes from the list being cleared for loading, and it empties the
                // adapter.
                items = diff.newRows ?: emptyList()
                diff.result.dispatchUpdatesTo(this)
            }
        }
    }

    // region BackStackEntry
    open class BackStackEntry : BackStack.Entry() {
        override val hiddenViewIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)

        override fun isAnimated() = true

        override val isTopLevel = true

        /**
         * The body is hidden in landscape.
         */
        override fun isBodyVisible(res: Resources) = !UiUtils.isLandscape(res)

        override fun getDefaultOffset(width: Int, height: Int, offset: Int): Int {
            return HeadLoggedInLandscapeFragment.computeStartOffset(width, height, offset)
        }

        override fun computeSize(res: Resources, width: Int, height: Int, offset: Int): Int {
            val size = if (UiUtils.isSortOfATablet(res)) Dimens.smallSize else Dimens.largeSize
            // Height grows by the small size on tablet-like screens and by the large size
            // otherwise, rounded to whole pixels.
            return height + size.roundToInt()
        }

        override fun computeOffset(res: Resources, width: Int, height: Int, offset: Int): Int {
            return HeadLoggedInLandscapeFragment.computeEndOffset(width, height, offset)
        }

        override fun navigationFragmentClass(res: Resources): Class<out NavigationFragment> {
            return if (UiUtils.isLandscape(res)) TabletHeaderFragment::class.java else PhoneToolbar::class.java
        }

        override fun headFragmentClass(res: Resources): Class<out BaseFragment> {
            // Landscape uses the landscape head, tablet-like screens in portrait use
            // LandscapeFragment, and phones use the logged-in head.
            return if (UiUtils.isLandscape(res)) HeadLoggedInLandscapeFragment::class.java else if (UiUtils.isSortOfATablet(res)) LandscapeFragment::class.java else LoggedInHeadFragment::class.java
        }

        override val bodyFragmentClass: Class<out BaseFragment> = IngameFriendsFragment::class.java

        override fun describeContents() = 0

        /**
         * The entry holds no state, so nothing is written and CREATOR rebuilds a fresh entry.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel) = BackStackEntry()

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
    // endregion

    override val backButton get() = toolbar_back_button
    override val content get() = toolbar_wrapper
    override val alphaViews: List<View> get() = listOf(toolbar_background, toolbar_shadow)
    override val recyclerView get() = friendsList

    /**
     * Null means loading: the list is hidden behind the spinner.
     */
    private var friends: List<RowItem>? = null
        set(value) {
            field = value
            // The views are null-checked because the property can be set while no view exists.
            if (value === null) {
                friendsList?.visibility = View.INVISIBLE
                progressBar?.visibility = View.VISIBLE
            } else {
                friendsList?.visibility = View.VISIBLE
                progressBar?.visibility = View.INVISIBLE
            }
            val adapter = friendsList?.adapter as? FriendsAdapter
            if (adapter != null) {
                // oldRows is captured here so that applyState can drop the diff if another change
                // lands before it finishes.
                val oldRows = adapter.items
                adapter.changeListener.bindPromise(async { RowDiffUtilResult(oldRows, value, DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, value))) })
            }
        }
    /**
     * Twenty dp in pixels, also used as the scroll threshold.
     */
    private val cardSpacing = 20 * DensityHolder.dpPx

    /**
     * Loaded profiles go through applyFriends; a load failure replaces the list with an error row.
     */
    private val friendsSource = PromiseCallbacks<List<IdIngameFriendInfo>>(
        { loaded -> applyFriends(loaded.map { FriendItem(it) }) },
        { showFriendError(it) }
    )
    /**
     * Collects every scid applied during the fragment's life, including rows removed later, for
     * the report on detach.
     */
    private val shownScids = mutableSetOf<String>()

    override val scrollThreshold: Float
        get() = cardSpacing

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ingame_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentRef = WeakReference(this)
        // The weak reference keeps the callback from holding on to the fragment; all rows rebind
        // when the callback fires.
        SupercellId.sharedServices.config.gameLocalizedName {
            fragmentRef.get()?.friendsList?.adapter?.notifyDataSetChanged()
        }

        // Repeats the setter's visibility logic because friends may have been set while no view
        // existed.
        if (friends == null) {
            friendsList.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        } else {
            friendsList.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
        }
        friendsList.setHasFixedSize(true)
        friendsList.layoutManager = LinearLayoutManager(context)
        // The adapter starts from the rows already held, so a recreated view shows them without
        // reloading.
        friendsList.adapter = FriendsAdapter(view.context, this, friends ?: emptyList())
        SupercellId.sharedServices.friends.addListener(this)
        // A load is started only when no rows are held yet.
        if (friends === null) {
            loadFriends()
        }
    }

    override fun onDetach() {
        // Reports the collected scids to client state as seen before detaching.
        SupercellId.sharedServices.clientState.dispatchAction(ClientStateRepository.ClientAction.SawIngameFriends(shownScids))
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        // Reports the screen view to analytics on every resume.
        SupercellId.sharedServices.analytics.trackView("In-game Friends")
    }

    private fun loadFriends() {
        val loadPromise = SupercellId.sharedServices.socialApi.getIngameFriendsProfiles()
        // Binding to friendsSource routes the result to applyFriends or to showFriendError.
        friendsSource.bindPromise(loadPromise)
    }

    private fun applyFriends(newFriends: List<FriendItem>) {
        val clientState = SupercellId.sharedServices.clientState.value
        // Without client state, no friend counts as seen.
        val seen = clientState?.seenInGameFriends ?: setOf()
        // Added before the list is rebuilt, so every row ever applied is included in the report on
        // detach.
        shownScids += newFriends.map(FriendItem::scid)
        friends = buildListItems(newFriends, friends, seen)
    }

    override fun onRelationshipChanged(scid: String, relationship: IdRelationshipStatus) {
        val friendList = friends
        // Strangers or a received request keep the row, updated and no longer marked as blocking
        // requests; any other status removes the row.
        if (relationship is IdRelationshipStatus.Strangers || relationship is IdRelationshipStatus.Acquaintance.RequestReceived) {
            // Nothing changes while loading; when the list holds only an error row, filtering
            // leaves no friends, so the header alone replaces the error.
            if (friendList != null) {
                val newFriends = friendList.filterIsInstance<FriendItem>().mapNotNull { item ->
                    if (item.scid == scid) item.copy(relationship = relationship, blockIncomingFriendRequests = false) else item
                }
                applyFriends(newFriends)
            }
        } else {
            if (friendList != null) {
                val newFriends = friendList.filterIsInstance<FriendItem>().filter { f -> f.scid != scid }
                applyFriends(newFriends)
            }
        }
    }

    override fun onProfileChanged(profile: IdPublicProfile) {
        onRelationshipChanged(profile.scid, profile.relationship)
    }

    private fun addFriend(friend: FriendItem) {
        // The row leaves the list before the request is sent; on failure the whole list is
        // replaced by an error row, and the row does not come back.
        friends?.also { r ->
            val newFriends = r.filterIsInstance<FriendItem>().filter { !it.isSameItem(friend) }
            applyFriends(newFriends)
        }
        // A friend who already sent a request is accepted; anyone else is sent a new request.
        val task = if (friend.relationship is IdRelationshipStatus.Acquaintance.RequestReceived)
            SupercellId.sharedServices.friends.acceptFriendRequest(friend.scid)
        else SupercellId.sharedServices.friends.sendFriendRequest(friend.scid, null)
        task.failUiWith(this) { fragment, error ->
            fragment.showFriendError(error)
        }
    }

    private fun clearFriends() {
        friends = null
    }

    private fun syncRequests() {
        // Does nothing while loading.
        val currentList = friends ?: return
        val friendItems = currentList.filterIsInstance<FriendItem>()
        // Emptying first keeps allAdded from the previous non-empty list, so the header shows the
        // all-added text while the requests run. Example: five rows give a header with count 5 and
        // allAdded true, and the emptied list gives count 0 with allAdded still true.
        applyFriends(listOf())
        // Splits rows by whether the friend already sent a request; true rows are accepted and
        // false rows get new requests, and a group with no rows is null.
        val grouped = friendItems.groupBy { it.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
        val (toAccept, toRequest) = grouped[true] to grouped[false]
        // Each group becomes a deferred map of errors; a missing group becomes an already
        // completed empty map, so awaitAll always waits on two tasks.
        val acceptErrors: Deferred<Map<String, Exception>> = toAccept?.let { acceptRows ->
            SupercellId.sharedServices.friends.acceptFriendRequests(acceptRows.map(FriendItem::scid))
                .then(ErrorResultFilter)
                .mapFail(ErrorByFriendMapper(acceptRows))
        } ?: CompletableDeferred(emptyMap<String, Exception>())
        val requestErrors: Deferred<Map<String, Exception>> = toRequest?.let { requestRows ->
            SupercellId.sharedServices.friends.sendFriendRequests(requestRows.map(FriendItem::scid))
                .then(SentRequestErrorResultFilter)
                .mapFail(SentRequestErrorByFriendMapper(requestRows))
        } ?: CompletableDeferred(emptyMap<String, Exception>())
        val tasks = arrayOf(acceptErrors, requestErrors)
        // Rows whose request failed come back; if the combined wait fails, the rows from before the
        // sync are shown again.
        GlobalScope.async { awaitAll(*tasks) }.subscribeUiWith(this, FriendsResultHandler(friendItems), { fragment, _ ->
            fragment.applyFriends(friendItems)
        })
    }

    private fun showFriendError(error: Exception) {
        // The error row replaces every row, header included, so only the error and its retry
        // button remain.
        val item = ErrorRow(NormalizedError.fromException(error))
        friends = listOf(item)
    }

}
