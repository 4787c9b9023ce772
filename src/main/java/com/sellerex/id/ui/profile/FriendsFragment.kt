/*
 * Profile tab that lists the account's friends. Cache updates reach ProfileResultHandler through
 * friendsListener, which is registered from attach to detach. The handler calls showFriends or
 * showNormalizedError, and each of these builds a diff task against the current rows, runs it with
 * async and binds it to differ. FriendListUpdater then applies the result and stores the new rows
 * in friends. Because those rows outlive the view, a recreated view starts from them, and only a
 * null value shows the progress bar.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.toBackStackEntry
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowItem
import com.sellerex.id.util.applyListItemStyle
import com.sellerex.id.util.async
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import java.lang.ref.WeakReference

/**
 * The friends tab of the profile: the friends, connected ones first, then the sent requests. The
 * rows follow the friends cache; they are diffed off the main thread and applied by
 * FriendListUpdater, which shows the progress bar while there are none.
 */
internal class FriendsFragment : BaseFragment() {

    /**
     * The rows shown; null until the first diff lands.
     */
    internal var friends: List<RowItem>? = null

    /**
     * Every diff result and failure goes through this single object to FriendListUpdater or
     * ProfileErrorHandler.
     */
    private val differ = PromiseCallbacks(FriendListUpdater(this), ProfileErrorHandler(this))

    /**
     * Kept in a field so that removeListener receives the same object that addListener got.
     */
    private val friendsListener: (Either<IdFriends, NormalizedError>?) -> Unit = ProfileResultHandler(this)

    /**
     * An inner class because binding needs the fragment, for navigation, the parent fragment and
     * reloadFriends. The context is held weakly so that image loads still pending do not keep it
     * alive.
     */
    inner class FriendsAdapter(context: Context) : RowAdapter() {
        val contextRef = WeakReference(context)

        override fun onBindItem(holder: RowAdapter.RowViewHolder, position: Int, item: RowItem) {
            val view = holder.containerView
            when (item) {
                is ProfileRow -> {
                    val friend = item.friend
                    applyListItemStyle(view, items.roundTopCorners(position), items.roundBottomCorners(position), 0, 0)
                    view.findViewById<TextView>(R.id.friendNameLabel).text = friend.name
                    ProfileUtils.loadPortrait(friend.avatarImage ?: "", view.findViewById<ImageView>(R.id.friendImageView), view.resources)
                    val presence = friend.presence
                    // Views are recycled, so without presence the status label is cleared;
                    // otherwise it would keep the status of the last friend bound there.
                    if (presence != null) {
                        ProfileRowUtils.bindGameStatus(holder, ProfileImageLoader(this), presence.system, item)
                    } else {
                        view.findViewById<TextView>(R.id.friendStatusLabel).text = null
                    }
                    view.setOnClickListener {
                        PresentationInfo.FriendInfo(friend.scid, friend.name, friend.avatarImage).toBackStackEntry()?.let {
                            toMainActivity()?.push(it)
                        }
                    }
                }
                is FriendAddItem -> view.setOnClickListener((parentFragment as? ProfileFragment)?.let { InviteFriendsClickListener(it) })
                is ErrorRow -> view.findViewById<View>(R.id.errorRetryButton).setOnClickListener { reloadFriends() }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.friendsList).apply {
            layoutManager = LinearLayoutManagerWrapper(context)
            // A new adapter starts from the rows already known, for example after the view is
            // recreated while the fragment stays attached.
            adapter = FriendsAdapter(context).also { it.items = friends ?: emptyList() }
            // The list and the progress bar are always set to opposite visibility from the same
            // null check.
            visibility = if (friends == null) View.INVISIBLE else View.VISIBLE
        }
        view.findViewById<View>(R.id.progressBar).visibility = if (friends == null) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Registered from attach to detach; adding the listener hands it the current friends at once.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.friends.addListener(friendsListener)
    }

    override fun onDetach() {
        SupercellId.sharedServices.friends.removeListener(friendsListener)
        super.onDetach()
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Friends")
    }

    fun showFriends(friends: IdFriends) {
        // The current rows are captured now, so the diff is computed from this snapshot even if
        // another update lands meanwhile.
        differ.bindPromise(async(ProfileRowsDiffFactory(friends, this.friends)))
    }

    fun showNormalizedError(error: NormalizedError) {
        differ.bindPromise(async(ErrorRowsDiffTask(error, friends)))
    }

    /**
     * Empties the list, which shows the progress bar, and fetches the friends again; they arrive
     * through the friends listener, and a failed fetch shows its error row.
     */
    fun reloadFriends() {
        differ.bindPromise(async(DiffCalculator(friends)))
        // The fetch result itself arrives through friendsListener; only a failure is turned into
        // an error row here.
        SupercellId.sharedServices.friends.getFriends().failUiWith(this) { fragment, e ->
            fragment.showNormalizedError(NormalizedError.fromException(e))
        }
    }
}
