/*
 * Loads one player's profile from the social API and draws it. It first shows a placeholder from
 * the back-stack entry, then the full profile with its action buttons. The loaded profile is kept
 * in a field, so a rebuilt view redraws from it, and the RelationshipListener callbacks replace
 * that field and redraw. Every button goes through changeRelationship, which disables the buttons,
 * sends the request and redraws from the stored profile on failure; success is left to the
 * listener callbacks.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.PublicResponseDataHandler
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.DialogButton
import com.sellerex.id.ui.DialogFactory
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.ui.ingamefriends.IngameFriendsFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.RelationshipService
import com.sellerex.id.util.SupercellIdFormatter
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred
import org.json.JSONArray

/**
 * Another player's profile: picture, name, short code and what the player is playing, with the
 * one action their relationship allows (add, cancel the request, accept or decline, remove).
 * Changes of the relationship, made here or elsewhere, arrive through the friends service.
 */
internal class PublicProfileFragment : BaseFragment(), RelationshipService.RelationshipListener {

    /**
     * A player named by scid, or by the code of a profile link (its p parameter, kept with the
     * link's whole query). The name, picture, presence and block flag the caller knows are shown
     * until the profile has loaded.
     */
    class BackStackEntry(
        val code: String?,
        val scid: String?,
        val avatarImage: String?,
        val name: String?,
        val presenceSystem: String?,
        val presenceUsername: String?,
        val blockIncomingFriendRequests: Boolean,
        val query: String?
    ) : IngameFriendsFragment.BackStackEntry() {
        /**
         * The player shown: the scid, else the one the link's code names.
         */
        val playerId: String? get() = scid ?: code

        override val hiddenViewIds = setOf(R.id.navigation_close_button)

        override val bodyFragmentClass: Class<out BaseFragment> = PublicProfileFragment::class.java

        /**
         * Writes the fields in constructor order, with the flag as 1 or 0. createFromParcel reads
         * them back in the same order, so both sides must change together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(code)
            dest.writeString(scid)
            dest.writeString(avatarImage)
            dest.writeString(name)
            dest.writeString(presenceSystem)
            dest.writeString(presenceUsername)
            dest.writeInt(if (blockIncomingFriendRequests) 1 else 0)
            dest.writeString(query)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                // Reads the fields in write order; any nonzero int restores
                // blockIncomingFriendRequests as true.
                override fun createFromParcel(parcel: Parcel) = BackStackEntry(
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readString()
                )

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The loaded profile; it outlives the view, so a recreated view does not load it again.
     */
    private var profile: IdFriendInfo? = null

    /**
     * Null when the back-stack entry is missing or of another type, in which case onViewCreated
     * draws nothing.
     */
    private val entry get() = backStackEntry() as? BackStackEntry

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_public_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SupercellId.sharedServices.friends.addListener(this)
        // A stored profile is redrawn rather than loaded again. With neither a profile nor a
        // player id, the view stays as inflated.
        val playerId = entry?.playerId
        val shown = profile
        if (shown != null) {
            showProfile(shown)
        } else if (playerId != null) {
            showPlaceholder(playerId)
            loadProfile(playerId)
        }
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Public Profile")
    }

    /**
     * Example: for player id abc, scids is sent as the JSON array text ["abc"]. The returned
     * profiles array is searched for scid abc, and a miss becomes an ApiError with
     * profile_not_found.
     */
    private fun loadProfile(playerId: String) {
        // Shown here and hidden in showProfile. On an error the screen closes instead.
        view?.findViewById<View>(R.id.public_profile_progress_bar)?.visibility = View.VISIBLE
        val api = SupercellId.sharedServices.socialApi
        api.post("/api/profiles.list", mapOf("scids" to JSONArray(listOf(playerId)).toString()))
            .then(PublicResponseDataHandler(api))
            .then { data ->
                IdFriendInfo.fromJsonArray(data.getJSONArray("profiles")).firstOrNull { it.scid == playerId }
                    ?: throw ApiError("profile_not_found")
            }
            .subscribeUiWith(this, { fragment, loaded ->
                fragment.profile = loaded
                // Stored before drawing, so a later view rebuild or listener callback has the
                // profile.
                fragment.showProfile(loaded)
            }, { fragment, error ->
                // Nothing to show without the profile: the error closes the screen.
                fragment.toMainActivity()?.showError(error) { fragment.toMainActivity()?.handleBack() }
            })
    }

    private fun showPlaceholder(playerId: String) {
        val entry = entry ?: return
        // The player id stands in for the scid when deriving the short code. Name, picture and
        // presence come from what the caller passed.
        bindHeader(playerId, entry.name, entry.avatarImage, entry.presenceSystem)
    }

    /**
     * Resets the buttons to enabled, the secondary button to hidden and the relationship label to
     * shown before each draw. A redraw after a failed change or a new status therefore starts
     * clean.
     */
    private fun showProfile(profile: IdFriendInfo) {
        val view = view ?: return
        view.findViewById<View>(R.id.public_profile_progress_bar).visibility = View.INVISIBLE
        bindHeader(profile.scid, profile.name, profile.avatarImage, profile.presence?.system)

        val relationshipView = view.findViewById<TextView>(R.id.public_profile_relationship)
        val primary = view.findViewById<TextView>(R.id.public_profile_primary_button)
        val secondary = view.findViewById<TextView>(R.id.public_profile_secondary_button)
        primary.isEnabled = true
        secondary.isEnabled = true
        // Reset because the Strangers branch may have dimmed the button in an earlier draw.
        primary.alpha = 1f
        secondary.visibility = View.GONE
        relationshipView.visibility = View.VISIBLE

        // One's own profile offers no action.
        if (profile.scid == SupercellId.sharedServices.account?.supercellId) {
            relationshipView.visibility = View.GONE
            primary.visibility = View.GONE
            return
        }
        primary.visibility = View.VISIBLE
        // Captured by the click lambdas below.
        val scid = profile.scid
        val friends = SupercellId.sharedServices.friends
        // Each branch sets the relationship label and the primary button's text and action. Only
        // RequestReceived shows the second button.
        when (profile.relationship) {
            is IdRelationshipStatus.Strangers -> {
                relationshipView.visibility = View.GONE
                TextLocalizer.setLocalizedText(primary, "public_profile_add_btn")
                // A player who blocks requests keeps the button, dimmed; the server gives the reason.
                if (profile.blockIncomingFriendRequests) primary.alpha = 0.4f
                primary.setOnClickListener { changeRelationship("Add friend") { friends.sendFriendRequest(scid, null) } }
            }
            is IdRelationshipStatus.Acquaintance.RequestSent -> {
                TextLocalizer.setLocalizedText(relationshipView, "public_profile_request_sent")
                TextLocalizer.setLocalizedText(primary, "public_profile_cancel_request_btn")
                primary.setOnClickListener { changeRelationship("Cancel request") { friends.withdrawRequest(scid) } }
            }
            is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                TextLocalizer.setLocalizedText(relationshipView, "public_profile_request_received")
                TextLocalizer.setLocalizedText(primary, "public_profile_accept_btn")
                primary.setOnClickListener { changeRelationship("Accept") { friends.acceptFriendRequest(scid) } }
                secondary.visibility = View.VISIBLE
                TextLocalizer.setLocalizedText(secondary, "public_profile_reject_btn")
                secondary.setOnClickListener { changeRelationship("Decline") { friends.rejectRequest(scid) } }
            }
            is IdRelationshipStatus.Acquaintance.Friends -> {
                TextLocalizer.setLocalizedText(relationshipView, "public_profile_friends")
                TextLocalizer.setLocalizedText(primary, "public_profile_remove_btn")
                // Removing asks for confirmation first; the other actions start at once.
                primary.setOnClickListener { confirmRemove(scid) }
            }
        }
    }

    /**
     * Takes plain values, so the placeholder and the loaded profile share the same drawing code.
     */
    private fun bindHeader(scid: String, name: String?, avatarImage: String?, system: String?) {
        val view = view ?: return
        ProfileUtils.loadPortrait(avatarImage ?: "", view.findViewById<ImageView>(R.id.public_profile_image), resources)
        // The short code comes from the scid, or from the link code when the placeholder had no
        // scid.
        val code = SupercellIdFormatter.toShortCode(scid)
        // Without a name the short code takes its place, in gray.
        view.findViewById<TextView>(R.id.public_profile_name).run {
            text = name ?: code
            setTextColor(ContextCompat.getColor(context, if (name == null) R.color.gray40 else R.color.black))
        }
        // The code line is cleared when the name line already shows the code, so it is not shown
        // twice.
        view.findViewById<TextView>(R.id.public_profile_code).text = if (name == null) null else code
        view.findViewById<TextView>(R.id.public_profile_status).run {
            visibility = if (system == null) View.GONE else View.VISIBLE
            if (system != null) {
                // A game without a localized game_name string is shown by its system id.
                val game = SupercellId.sharedServices.localAssetManager.getLocalizedString("game_name_$system") ?: system
                TextLocalizer.setLocalizedText(this, "account_friend_status_playing", "game" to game)
            }
        }
    }

    /**
     * Starts one change of the relationship. The buttons stay disabled until the new relationship
     * arrives; a failure shows the error and enables them again.
     */
    private fun changeRelationship(label: String, request: () -> Deferred<*>) {
        // The label is the analytics action, for example Accept or Decline.
        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", label)
        view?.findViewById<View>(R.id.public_profile_primary_button)?.isEnabled = false
        view?.findViewById<View>(R.id.public_profile_secondary_button)?.isEnabled = false
        // failUiWith hands the fragment back to the callback. Redrawing from the stored profile
        // enables both buttons again, because showProfile resets them.
        request().failUiWith(this) { fragment, error ->
            fragment.profile?.let { fragment.showProfile(it) }
            fragment.toMainActivity()?.showError(error)
        }
    }

    /**
     * Without a main activity, no dialog opens and nothing is sent.
     */
    private fun confirmRemove(scid: String) {
        val activity = toMainActivity() ?: return
        val dialog = DialogFactory.builder.createConfirmDialog(
            "public_profile_remove_dialog_heading",
            "public_profile_remove_dialog_text",
            "public_profile_remove_dialog_ok",
            "public_profile_remove_dialog_cancel"
        )
        // Only the positive button sends deleteFriend; any other button value does nothing.
        dialog.callback = { _, button ->
            when (button) {
                DialogButton.NEGATIVE -> SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Keep friend")
                DialogButton.POSITIVE -> changeRelationship("Remove friend") { SupercellId.sharedServices.friends.deleteFriend(scid) }
            }
        }
        activity.showDialogFragment(dialog)
    }

    /**
     * Ignores changes that arrive before the profile has loaded and changes for other players.
     * Example: a status for scid X while X is shown replaces the relationship and redraws, which
     * enables the buttons again.
     */
    override fun onRelationshipChanged(scid: String, status: IdRelationshipStatus) {
        val shown = profile ?: return
        if (shown.scid == scid) {
            profile = shown.copy(relationship = status)
            showProfile(profile!!)
        }
    }

    /**
     * A changed public profile for the same scid replaces the stored one entirely, rebuilt through
     * IdFriendInfo(profile), and then redraws.
     */
    override fun onProfileChanged(profile: IdPublicProfile) {
        if (this.profile?.scid == profile.scid) {
            this.profile = IdFriendInfo(profile)
            showProfile(this.profile!!)
        }
    }
}
