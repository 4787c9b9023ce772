/*
 * Runs the onboarding page where a player picks in-game friends before finishing onboarding.
 * Friend profiles come from the social API through friendsState, become FriendRow items, get
 * divider rows between them, and a diff against the current rows is computed in the background and
 * handed to rowsState. The chosen scids live in selectedIds. Row clicks and "select all" change
 * that set, updateSelectionUi refreshes the labels, and row checkboxes subscribe to
 * selectionObservable so they can resync. Scroll and layout listeners call updateStickyHeader to
 * slide the header and reshape its background, and the continue button passes selectedIds to the
 * activity.
 */
package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.shadow.ShapeShadowCache
import com.sellerex.id.shadow.addDropShadow
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.util.ClientStateRepository
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.ImageLoader
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem
import com.sellerex.id.util.SupercellIdFormatter
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.async
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.Observable
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal class OnboardingInviteFriendsFragment : OnboardingBaseFragment() {

    /**
     * Scids the player has chosen; being a set, repeated adds keep one entry. The same set
     * instance is passed to finishOnboarding, not a snapshot.
     */
    private val selectedIds = mutableSetOf<String>()
    /**
     * Each bound friend row's holder is added as an observer in onBindItem and removed in
     * onViewRecycled; onDestroyView drops every remaining observer.
     */
    private val selectionObservable = ChangeSignal()

    /**
     * Current list rows, including dividers and possibly an error row; null means nothing has
     * arrived yet, which picks the progress-bar state in onViewCreated.
     */
    internal var friends: List<RowItem>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_onboarding_invite_friends_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the hosting activity is not an OnboardingActivity the click does nothing.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.setOnClickListener {
            (activity as? OnboardingActivity)?.finishOnboarding(selectedIds)
        }

        // INVISIBLE rather than GONE keeps the header and list laid out while the spinner shows,
        // so their sizes exist for the layout listener.
        if (friends == null) {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.INVISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.friends_list).setHasFixedSize(true)


        // Seeded with whatever rows already exist, or an empty list; later loads reach the screen
        // through rowsState.
        val adapter = FriendsAdapter(view.context, this)
        adapter.items = friends ?: emptyList()

        requireView().findViewById<RecyclerView>(R.id.friends_list)
                .apply {
                    layoutManager = LinearLayoutManager(this@OnboardingInviteFriendsFragment.context)
                    setAdapter(adapter)
                }

        requireView().apply {
            val stickyHeaderContainer = findViewById<View>(R.id.sticky_header_container)
            val friendsHeaderContainer = findViewById<View>(R.id.friends_header_container)
            val endInsetGuide = findViewById<FrameLayout>(R.id.end_system_inset_guide)

            val horizontalMargins = stickyHeaderContainer.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

            stickyHeaderContainer.addOnLayoutChangeListener(StickyHeaderLayoutListener(friendsHeaderContainer, horizontalMargins, this@OnboardingInviteFriendsFragment))

            // Starts at 12dp, the same radius updateStickyHeader produces at progress 1.
            val borderDrawable = RoundedBorderDrawable(friendsHeaderContainer.context).apply {
                setCornerRadius(DensityHolder.dpPx * 12)
            }

            ViewCompat.setBackground(friendsHeaderContainer, borderDrawable)
            friendsHeaderContainer.addDropShadow()

            findViewById<RecyclerView>(R.id.friends_list).addOnScrollListener(InsetsScrollListener(stickyHeaderContainer, friendsHeaderContainer, endInsetGuide, borderDrawable, this@OnboardingInviteFriendsFragment))

            // The fragment is held weakly so the inset listener does not keep a destroyed fragment
            // alive.
            ViewUtils.setInsetUpdater(stickyHeaderContainer, SystemInsetsListener(WeakReference(this@OnboardingInviteFriendsFragment), borderDrawable))
        }


        // Load the friends list.
        fetchFriends()
        // Run before any data arrives: with friends null the label reads "0/0", 0 == 0 counts as
        // all selected, and the continue button reads as skip.
        updateSelectionUi()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button).setOnClickListener { toggleSelectAll() }

        // Weak reference so the pending config callback does not retain the fragment.
        SupercellId.sharedServices.config.gameLocalizedName(GameTitleUpdater(WeakReference(this)))
    }

    override fun onDestroyView() {
        // Unregisters every row holder so none outlives the view hierarchy it updates.
        selectionObservable.deleteObservers()
        super.onDestroyView()
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Add Friends")
    }

    /**
     * On success each profile maps to a FriendRow (username becomes gameNickname, avatarImage
     * becomes avatarUrl) and goes to onFriendsLoaded; on failure the error is normalized and goes
     * to onLoadFailed.
     */
    private val friendsState = PromiseCallbacks<List<IdIngameFriendInfo>>({ result ->
        onFriendsLoaded(result.map { friend ->
            FriendRow(
                    scid = friend.scid,
                    name = friend.name,
                    avatarUrl = friend.avatarImage,
                    gameNickname = friend.username,
                    relationship = friend.relationship
            )
        })
    }, { error ->
        onLoadFailed(NormalizedError.from(error))
    })

    /**
     * Receives every row diff result, whether from a load, a clear or an error; success goes to
     * FriendsStateUpdater and failure to ActivityErrorHandler.
     */
    private val rowsState = PromiseCallbacks<RowDiffUtilResult>(FriendsStateUpdater(this), ActivityErrorHandler(this))

    /**
     * The animated header path runs only when one dp is at least 2 px; lower densities use the
     * simpler branch of updateStickyHeader.
     */
    private val isHeaderAnimated: Boolean by lazy { DensityHolder.dpPx >= 2f }
    /**
     * Six dp in pixels, rounded; at 3 px per dp this is 18.
     */
    private val headerInset: Int by lazy { (DensityHolder.dpPx * 6).roundToInt() }
    /**
     * Screen width minus the horizontal list padding on both sides, e.g. 1080 − 2 × 48 = 984. It
     * is lazy, so it needs an attached context on first use.
     */
    private val expandedWidth: Int by lazy {
        val resources = requireContext().resources
        resources.displayMetrics.widthPixels - 2 * resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
    }

    /**
     * True when the last header update ended at progress exactly 1; it picks which translation
     * rule the next update uses.
     */
    private var headerExpanded = true

    private fun fetchFriends() {
        // Fetch the list of friends asynchronously.
        val promise = SupercellId.sharedServices.socialApi.getIngameFriendsProfiles()
        // Binding routes the eventual result to the success or failure callback of friendsState.
        friendsState.bindPromise(promise)
    }

    /**
     * One shared divider instance is reused between every pair of friend rows.
     */
    private val dividerItem = DividerRow(R.layout.fragment_onboarding_friends_list_item_divider)

    /**
     * Reports every received scid to client state, then computes the new rows and their diff in
     * the background. The old rows are captured now, so the diff is against the list as it was at
     * call time.
     */
    internal fun onFriendsLoaded(friendRows: List<FriendRow>) {
        val oldRows = friends

        SupercellId.sharedServices.clientState.dispatchAction(ClientStateRepository.ClientAction.SawIngameFriends(friendRows.map { it.scid }))

        // Three friends become five rows, and the diff runs from oldRows to those rows.
        rowsState.bindPromise(async { insertDividers(friendRows).let { RowDiffUtilResult(oldRows, it, DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, it))) } })
    }

    private fun clearRows() {
        val oldRows = friends
        // Like onFriendsLoaded, the diff is computed from the rows captured at call time and
        // delivered through rowsState.
        rowsState.bindPromise(async(ClearedDiffComputer(oldRows)))
    }

    /**
     * Dispatches error UI if the promise fails. See [fetchFriends].
     */
    internal fun onLoadFailed(error: NormalizedError) {
        val oldRows = friends

        // The error and current rows go to a background computation whose result takes the same
        // rowsState path as a normal load.
        rowsState.bindPromise(async(ErrorRowDiffComputer(error, oldRows)))
    }

    /**
     * Puts a divider row between every two consecutive rows.
     */
    private fun insertDividers(rows: List<RowItem>): List<RowItem> {
        // [A, B, C] becomes [A, D, B, D, C]; a single row stays alone and an empty list stays
        // empty.
        return rows.withIndex().flatMap { (index, row) ->
            if (index == 0) listOf(row) else listOf(dividerItem, row)
        }
    }

    /**
     * Moves the sticky header with the list and morphs its background between the expanded and collapsed look.
     */
    internal fun updateStickyHeader(
            stickyHeader: View,
            headerBackground: View,
            endInsetGuide: View?,
            backgroundDrawable: RoundedBorderDrawable,
            scrollOffset: Int,
            delta: Int
    ) {
        // translation is how far the header slides up. Expanded, it follows the scroll up to the
        // header height. Collapsed, the current shift plus delta is clamped into [top, height] and
        // capped by scrollOffset. With height 200, top 40, translationY −100 and delta 30, the
        // target is 130 and scrollOffset 500 gives 130.
        val top = headerBackground.top
        var progress = 0f
        val translation: Int
        if (isHeaderAnimated) {
            val height = stickyHeader.height
            if (headerExpanded) {
                translation = min(scrollOffset, height)
            } else {
                val target = -stickyHeader.translationY.roundToInt() + delta
                val limit = when {
                    target < top -> top
                    target <= height -> target
                    else -> height
                }
                translation = min(scrollOffset, limit)
            }
            if (headerExpanded) {
                // While expanded, progress stays 1 until scrolling passes the background's bottom
                // edge; after that it drops straight to 0.
                if (scrollOffset <= headerBackground.bottom) {
                    progress = 1f
                }
            } else {
                // Collapsed progress is 1 − (scrollOffset − top) / background height, clamped to
                // [0, 1]. With top 40, height 80 and offset 60 it is 0.75; a negative value leaves
                // it at 0.
                val value = 1f - (scrollOffset - top).toFloat() / headerBackground.height
                if (value.compareTo(0f) >= 0) {
                    progress = if (value.compareTo(1f) <= 0) value else 1f
                }
            }
            // Only an exact 1, from the expanded check or the upper clamp, switches back to the
            // expanded rule.
            headerExpanded = progress == 1f
        } else {
            // The shift never exceeds top, and max(top, 1) avoids dividing by zero when top is 0.
            // With top 40 and offset 10, progress is 1 − 10/40 = 0.75.
            translation = min(scrollOffset, top)
            val value = 1f - translation.toFloat() / max(top, 1)
            if (value.compareTo(0f) >= 0) {
                progress = if (value.compareTo(1f) > 0) 1f else value
            }
        }
        // Corners shrink linearly from 12dp at progress 1 to square at 0.
        backgroundDrawable.setCornerRadius(DensityHolder.dpPx * 12 * progress)

        // The end-side inset goes on the right in LTR and on the left in RTL. Both margins scale
        // with progress, so at 0 the background reaches the edges.
        val insetWidth = endInsetGuide?.width ?: 0
        val isRtl = ViewCompat.getLayoutDirection(headerBackground) == ViewCompat.LAYOUT_DIRECTION_RTL
        val leftInset = if (isRtl) insetWidth else 0
        val rightInset = if (isRtl) 0 else insetWidth
        val leftMargin = ((headerInset + leftInset) * progress).roundToInt()
        val rightMargin = ((headerInset + rightInset) * progress).roundToInt()

        if (isHeaderAnimated) {
            (headerBackground.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                params.leftMargin = leftMargin
                params.rightMargin = rightMargin
                val width = stickyHeader.width
                // Max width blends from the header's own width at 0 to expandedWidth at 1; width
                // 1080, expanded 984 and progress 0.5 give 1032.
                params.matchConstraintMaxWidth = (width + (expandedWidth - width) * progress).roundToInt()
                // Assigning the params back makes the view request a new layout with the changed
                // margins.
                headerBackground.layoutParams = params
            }
        } else {
            ViewUtils.getMarginLayoutParams(headerBackground)?.let { params ->
                params.leftMargin = leftMargin
                params.rightMargin = rightMargin
                headerBackground.layoutParams = params
            }
        }
        // Negative so a positive translation moves the header upward.
        stickyHeader.translationY = -translation.toFloat()
    }

    /**
     * Updates the state of the "toggle all" button and the "x/y chosen" label. This can be triggered when one
     * element's checkbox has been toggled, or a new list of friends has been loaded.
     */
    internal fun updateSelectionUi() {
        // Only FriendRow items count, so dividers and an error row are skipped; a null list gives
        // 0 friends.
        val friendIds = friends?.filterIsInstance<FriendRow>()?.map { it.scid }
        val friendsSelectedCount = friendIds?.count { it in selectedIds } ?: 0

        val totalFriendsCount = friendIds?.size ?: 0
        // 0 of 0 counts as all selected, so the toggle reads as "deselect all".
        val areAllSelected = friendsSelectedCount == totalFriendsCount

        view?.findViewById<TextView>(R.id.friends_selected_text_view)?.let {
            TextLocalizer.localize(
                    it,
                    "onboarding_invite_friends_selected",
                    "count" to "$friendsSelectedCount/$totalFriendsCount"
            )
        }

        view?.findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button)?.let {
            TextLocalizer.localize(
                    it,
                    if (areAllSelected) "onboarding_invite_friends_deselect_all" else "onboarding_invite_friends_select_all"
            )
        }

        view?.findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.let {
            TextLocalizer.localize(
                    it,
                    if (friendsSelectedCount == 0) "onboarding_skip" else "onboarding_confirm"
            )
        }
    }

    private fun onFriendSelectionChanged(scid: String, selected: Boolean) {
        // The event value is 1 for a selection and 0 for a deselection.
        SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Friend", if (selected) 1L else 0L)
        if (selected) {
            selectedIds.add(scid)
        } else {
            selectedIds.remove(scid)
        }

        // Observers are not notified here, because the clicked row already set its own checkbox.
        updateSelectionUi()
    }

    /**
     * Toggles the "Select All" state.
     */
    internal fun toggleSelectAll() {
        val friendIds = friends
                ?.filterIsInstance<FriendRow>()
                ?.map { it.scid }


        // An empty but loaded list counts as all selected and clears the set; a null list gives
        // false, and the select branch then adds nothing.
        val areAllSelected = friendIds?.all { it in selectedIds } ?: false

        if (areAllSelected) {
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Deselect all")
            selectedIds.clear()
        } else {
            SupercellId.sharedServices.analytics.trackEvent("Onboarding Add Friends", "click", "Select all")
            // Ids already in the set remain once.
            selectedIds.addAll(friendIds ?: emptyList())
        }

        selectionObservable.hasChanged()
        selectionObservable.notifyObservers()
        updateSelectionUi()
    }

    /**
     * A custom Adapter implementation that displays the rows of friend data in UI.
     */
    class FriendsAdapter(

            context: Context,

            val fragment: OnboardingInviteFriendsFragment) : RowAdapter() {

        val contextRef = WeakReference(context)
        /**
         * Loads the game icon shown next to each friend's game nickname.
         */
        private val bitmapCache = ImageLoader<BitmapDrawable>(FriendsBitmapLoader(this))

        override fun onViewRecycled(holder: RowAdapter.RowViewHolder) {
            // Detaches the holder so a recycled view stops reacting to selection signals meant for
            // its previous row.
            holder.changeListener = null
            fragment.selectionObservable.deleteObserver(holder)
        }

        override fun onBindItem(holder: RowAdapter.RowViewHolder, position: Int, item: RowItem) {
            val view = holder.containerView

            when (item) {
                is FriendRow -> {
                    val checkBox: Checkbox = view.findViewById(R.id.select_friend)

                    val friendContainer = view.findViewById<LinearLayout>(R.id.friend_container)
                    // Row position picks the card segment: a lone row gets a full border and
                    // shadow, otherwise top, bottom or middle pieces.
                    val isFirst = items.roundTopCorners(position)
                    val isLast = items.roundBottomCorners(position)

                    if (friendContainer != null) {
                        when {
                            isFirst && isLast -> {
                                friendContainer.setBackgroundResource(R.drawable.border_container_pressable)

                                friendContainer.addDropShadow()
                            }
                            isFirst -> {
                                friendContainer.setBackgroundResource(R.drawable.border_container_top_pressable)

                                friendContainer.addDropShadow(shape = ShapeShadowCache.ShadowShape.TOP)
                            }
                            isLast -> {
                                friendContainer.setBackgroundResource(R.drawable.border_container_bottom_pressable)

                                friendContainer.addDropShadow(shape = ShapeShadowCache.ShadowShape.BOTTOM)
                            }
                            else -> {
                                friendContainer.setBackgroundResource(R.drawable.border_container_middle_pressable)

                                friendContainer.addDropShadow(shape = ShapeShadowCache.ShadowShape.MIDDLE)
                            }
                        }

                        // Vertical margins are reset to 0 on each bind so consecutive segments
                        // touch.
                        ViewUtils.getMarginLayoutParams(friendContainer)?.topMargin = 0
                        ViewUtils.getMarginLayoutParams(friendContainer)?.bottomMargin = 0
                    }

                    view.context?.resources?.let {
                        ProfileUtils.loadPortrait(item.avatarUrl.orEmpty(), view.findViewById<ImageView>(R.id.friend_image_view), it)
                    }

                    // Without a name the scid short code is shown in gray; otherwise the name is
                    // shown in black.
                    view.findViewById<TextView>(R.id.friend_name_label).text = item.name
                            ?: SupercellIdFormatter.toShortCode(item.scid)
                    view.findViewById<TextView>(R.id.friend_name_label).setTextColor(ContextCompat.getColor(view.context, if (item.name == null) R.color.gray40 else R.color.black))

                    // notify is false so setting the initial state does not count as a user
                    // selection.
                    view.findViewById<Checkbox>(R.id.select_friend).setCheckedState(item.scid in fragment.selectedIds, animate = false, notify = false)

                    // The new state is the opposite of the current membership. The checkbox
                    // animates without notifying, so the only selection path is
                    // onFriendSelectionChanged.
                    view.findViewById<LinearLayout>(R.id.friend_container).setOnClickListener {
                        val selected = item.scid !in fragment.selectedIds
                        checkBox.setCheckedState(selected, animate = true, notify = false)
                        fragment.onFriendSelectionChanged(item.scid, selected)
                    }

                    // When selectionObservable signals, this resyncs the checkbox from
                    // selectedIds, which is how "select all" reaches visible rows.
                    holder.changeListener = onCheckedChanged(view, item)

                    // java.util.Observable does not add an observer twice, so rebinding the same
                    // holder keeps one registration.
                    fragment.selectionObservable.addObserver(holder)

                    val holderRef = WeakReference(holder)
                    // The icon name is built from the configured game, and the drawable is applied
                    // only while the holder is still reachable.
                    bitmapCache.load("AppIcon_" + SupercellId.sharedServices.config.game + ".png") { drawable ->
                        if (holderRef.get() != null) {
                            view.findViewById<TextView>(R.id.friend_playing_name_label)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                        }
                    }

                    val friendPlayingNameLabel = view.findViewById<TextView>(R.id.friend_playing_name_label)

                    friendPlayingNameLabel.text = item.gameNickname
                }
                is ErrorRow -> {
                    val button = view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                    button.setOnClickListener {
                        // The clear is queued before the new fetch, so the error row goes before
                        // fresh rows arrive.
                        fragment.clearRows()
                        fragment.fetchFriends()
                    }
                }
            }
        }

        /**
         * The returned listener ignores both the observable and the argument, reading the
         * selection only from the fragment.
         */
        private fun onCheckedChanged(container: View, item: FriendRow): (a: Observable?, extra: Any?) -> Unit {
            return {
                _, _ -> container.findViewById<Checkbox>(R.id.select_friend).setCheckedState(item.scid in fragment.selectedIds, animate = true, notify = false)
            }
        }
    }

    /**
     * A list row for one in-game friend.
     */
    data class FriendRow(
            val scid: String,
            val name: String?,
            val avatarUrl: String?,
            val gameNickname: String,
            val relationship: IdRelationshipStatus
    ) : RowItem {

        /**
         * The row's layout resource also serves as its view type.
         */
        override val viewType: Int = R.layout.fragment_onboarding_friends_list_item_friend

        override fun isSameItem(other: RowItem): Boolean {
            // Rows match by scid alone, so a renamed friend is the same item.
            return other is FriendRow && other.scid == scid
        }

        override fun hasSameContents(other: RowItem): Boolean {
            if (other !is FriendRow) {
                return false
            }
            // Only name and gameNickname decide whether contents changed; avatarUrl and
            // relationship are not compared.
            return name == other.name && gameNickname == other.gameNickname
        }
    }
}
