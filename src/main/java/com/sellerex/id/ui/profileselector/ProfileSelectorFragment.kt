/*
 * A screen that lists saved accounts so the user can switch between them. A parcelable back stack
 * entry fixes one of two variants: plain account rows built at once from SupercellId.accounts, or
 * profile rows loaded from the social API. Later row changes, from profile loading or from
 * forgetting an account, run as asynchronous computations bound to rowsUpdater, which passes
 * successes to DiffResultApplier and failures to LoadErrorHandler. AccountListAdapter binds each
 * row type and installs click listeners that call back into the fragment for login, forget
 * confirmation and logging in with another ID.
 */
package com.sellerex.id.ui.profileselector

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BackStackLookup
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.OkPromptFragment
import com.sellerex.id.ui.cache.clearLocalizedText
import com.sellerex.id.ui.cache.localizedImage
import com.sellerex.id.ui.cache.localizedText
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.TabIconTouchListener
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.PhoneNumberUtils
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem
import com.sellerex.id.util.async
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ProfileSelectorFragment : BaseFragment() {
    /**
     * Describes this screen on the back stack. isSocialContent is its only state, so it alone
     * decides the variant, the top-level status and the fragment name, and it is the only value
     * written to the parcel.
     */
    data class BackStackEntry private constructor(val isSocialContent: Boolean) : BackStack.Entry(), KParcelable {
        /**
         * The public constructor reads the variant from the current config, so the variant is
         * fixed when the entry is created, not when the view is built.
         */
        constructor() : this(SupercellId.sharedServices.config.socialFeatureEnabled)

        /**
         * Reads the single byte written by writeToParcel; any nonzero byte means the social
         * variant.
         */
        internal constructor(source: Parcel) : this(source.readByte() != 0.toByte())

        override fun isAnimated(): Boolean = false

        /**
         * Only the social variant counts as a top-level screen.
         */
        override val isTopLevel: Boolean
            get() = isSocialContent

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> {
            return HeadFragment::class.java
        }

        override val bodyFragmentClass: Class<out BaseFragment> = ProfileSelectorFragment::class.java

        /**
         * The suffix keeps the two variants apart by name: the base name followed by "-social" or
         * "-v1".
         */
        override val bodyFragmentName: String
            get() = super.bodyFragmentName + "-" + if (isSocialContent) "social" else "v1"

        override fun hasHeader(resources: Resources): Boolean {
            return true
        }

        /**
         * The size is a third of the width, whatever the height or kind, using integer division; a
         * width of 1000 gives 333.
         */
        override fun computeSize(resources: Resources, width: Int, height: Int, kind: Int): Int {
            return width * 1 / 3
        }

        /**
         * Writes 1 for the social variant and 0 otherwise, matching the parcel constructor above.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeByte((if (isSocialContent) 1 else 0).toByte())
            }
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    // rows to display in this fragment, null while loading
    internal var rows: List<RowItem>? = null

    /**
     * Receives the outcome of every asynchronous row computation started by updateRows and
     * forgetAccount, so the row list only changes through these two handlers.
     */
    private val rowsUpdater = PromiseCallbacks<RowDiffUtilResult>(DiffResultApplier(this), LoadErrorHandler(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_selector, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Styles the optional saved-logins tab. If the layout has no such view, the whole block is
        // skipped through return@run.
        run {
            val savedLogins = view.findViewById<View>(R.id.saved_logins) ?: return@run

            savedLogins.setBackgroundResource(R.drawable.tab_button_single)
            savedLogins.findViewById<RelativeLayout>(R.id.tab_icon).setBackgroundResource(R.drawable.tab_icon_shadows)
            savedLogins.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).localizedImage("tab_icon_id.png")
            savedLogins.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right).localizedImage("tab_icon_gear.png")

            val tabTitle = savedLogins.findViewById<TextView>(R.id.tab_title)
            tabTitle.localizedText("switch_heading")

            savedLogins.setOnTouchListener(TabIconTouchListener(savedLogins))
        }

        val adapter = AccountListAdapter(this)

        // list content
        val socialContent = BackStackLookup.run<BackStackEntry>(this)?.isSocialContent ?: false

        // socialContent is false when no back stack entry is found for this fragment, so a missing
        // entry falls back to the plain account variant.
        if (socialContent) {
            if (mainActivity() != null && MainActivity.isMaintenanceMode) {
                // under maintenance, show the saved accounts without profile data
                updateRows(SupercellId.accounts.map { IdAccountProfile(it, null, null, null) })
            } else {
                // Profiles load through the social API. SetProfilesAction handles the result and
                // ProfilesLoadErrorAction handles failures, both subscribed against this fragment.
                SupercellId.sharedServices.socialApi.getAccountProfiles().subscribeUiWith(this, SetProfilesAction, ProfilesLoadErrorAction)
            }
        } else {
            // In the plain variant, rows are built synchronously here, so they are already set
            // when visibility is checked below.
            buildRows()
        }

        val profileList = view.findViewById<RecyclerView>(R.id.profileList)
        val progressBar = view.findViewById<View>(R.id.progressBar)

        // While rows is null, the list is hidden and the progress bar is shown in its place.
        if (rows == null) {
            profileList.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        } else {
            profileList.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
        }
        profileList.setHasFixedSize(true)

        // While loading, the adapter starts with an empty list.
        adapter.items = rows.orEmpty()
        profileList.layoutManager = LinearLayoutManagerWrapper(context)
        profileList.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("Saved Credentials")
    }

    /**
     * Wraps the saved accounts between header and footer; two accounts give header, two account
     * rows, footer, and no accounts give just header and footer.
     */
    private fun buildRows() {
        rows = listOf(ListHeader) + SupercellId.accounts.map { AccountRow(it) } + ListFooter
    }

    /**
     * Hands the profiles and the current rows to ProfileRowsBuilder, run through async. The
     * outcome arrives through rowsUpdater rather than being returned, so this call does not assign
     * rows itself.
     */
    internal fun updateRows(profiles: List<IdAccountProfile>) {
        rowsUpdater.bindPromise(async(ProfileRowsBuilder(profiles, rows)))
    }

    /**
     * Shows a confirm dialog built from localization keys, with ForgetAccountConfirmAction
     * handling the answer for this fragment and account. Nothing is shown when the fragment has no
     * main activity.
     */
    fun confirmForgetAccount(account: IdAccount) {
        mainActivity()?.apply {
            val confirm = OkPromptFragment.OkPromptBuilder(
                "switch_forget_confirm_heading",
                "switch_forget_confirm_btn_confirm",
                "switch_forget_confirm_btn_cancel"
            ).setTextKey("switch_forget_confirm_description").build()
            confirm.callback = ForgetAccountConfirmAction(this@ProfileSelectorFragment, account)
            showDialogFragment(confirm)
        }
    }

    /**
     * Computes a row diff from the current rows and the account through async and hands it to
     * rowsUpdater; rows is not assigned in this call.
     */
    internal fun forgetAccount(account: IdAccount) {
        rowsUpdater.bindPromise(async(ProfileRowDiffComputation(rows, account)))
    }

    /**
     * Fixed header fragment for this screen, returned by the back stack entry's headFragmentClass.
     */
    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_profile_selector_head, container, false)
        }
    }

    /**
     * Binds each row by its type. ListHeader has no branch, so its view is inflated with nothing
     * bound. Listeners are set again on every bind because row views are reused.
     */
    internal class AccountListAdapter(val fragment: ProfileSelectorFragment) : RowAdapter() {
        override fun onBindItem(holder: RowAdapter.RowViewHolder, position: Int, item: RowItem) {
            holder.containerView.run {
                when (item) {
                    ListFooter -> {
                        findViewById<WidthAdjustingMultilineButton>(R.id.loginWithAnotherIdButton).setOnClickListener(LoginWithOtherIdClickListener(this@AccountListAdapter))
                    }
                    is AccountRow -> with(item) {
                        val account = account

                        // Shows the email, or else the phone number formatted for display, or
                        // nothing when both are null.
                        findViewById<TextView>(R.id.accountEmailViewV1).text = run {
                            account.email ?: account.phone?.let { PhoneNumberUtils.formatForDisplay(it) }
                        }

                        findViewById<TextView>(R.id.accountPlayerIdViewV1).apply {
                            val playerId = account.playerId

                            // A null or empty player ID clears the text and hides the label.
                            text = if (playerId.isNullOrEmpty()) null else playerId
                            visibility = if (playerId.isNullOrEmpty()) View.GONE else View.VISIBLE
                        }

                        // The row and its delete icon each get a listener tied to this adapter and
                        // the account.
                        findViewById<FrameLayout>(R.id.profileAccountViewV1).setOnClickListener(SavedCredentialsLoginClickListener(this@AccountListAdapter, account))
                        findViewById<ImageView>(R.id.deleteAccountButtonV1).setOnClickListener(SavedCredentialsForgetClickListener(this@AccountListAdapter, account))
                    }
                    is ProfileRow -> with(item) {
                        val profile = profile
                        val account = profile.account

                        // The portrait loads only when the view has a context; a missing avatar is
                        // passed as an empty string.
                        context?.resources?.let { resources ->
                            ProfileUtils.loadPortrait(profile.avatarImage ?: "", findViewById(R.id.avatarImageView), resources)
                        }

                        // name
                        findViewById<TextView>(R.id.profileName).text = profile.name
                                ?: account.email ?: account.phone?.let { PhoneNumberUtils.formatForDisplay(it) }

                        // system
                        val connectedSystem = profile.connectedSystem
                        // The connected system's username takes priority. Otherwise the player ID
                        // is used, with an empty ID turned into null so the nickname container
                        // hides.
                        val systemNickname = connectedSystem?.username ?: account.playerId?.ifEmpty { null }

                        findViewById<LinearLayout>(R.id.systemNicknameContainer).visibility = if (systemNickname.isNullOrBlank()) View.GONE else View.VISIBLE
                        // The icon file name comes from the configured game: a game value g gives
                        // "AppIcon_g.png".
                        findViewById<ImageView>(R.id.gameIconView).localizedImage("AppIcon_${SupercellId.sharedServices.config.game}.png")
                        findViewById<TextView>(R.id.systemNicknameLabel).text = systemNickname
                        findViewById<TextView>(R.id.systemLevelLabel).apply {
                            val progress = connectedSystem?.progress

                            // The level line needs a nickname, a connected system and its
                            // progress. Without all three, the localized text binding and the text
                            // are both cleared and the label is hidden.
                            if (systemNickname.isNullOrBlank() || (connectedSystem == null || progress == null)) {
                                clearLocalizedText()
                                text = null
                                visibility = View.GONE
                            } else {
                                // Progress entries become 1-based placeholder arguments: two
                                // entries a and b give the map "1" to a, "2" to b.
                                val args = progress.mapIndexed { i, s -> (i + 1).toString() to s }.toMap()
                                // The text key is chosen by the connected system's game, so each
                                // game supplies its own level template.
                                localizedText("player_level_info_${connectedSystem.game}", args)
                            }
                        }

                        findViewById<LinearLayout>(R.id.profileAccountView).setOnClickListener(ProfileRowLoginClickListener(this@AccountListAdapter, account))
                        findViewById<ImageView>(R.id.deleteAccountButton).setOnClickListener(ForgetAccountClickListener(this@AccountListAdapter, account))
                    }
                }
            }
        }
    }
}
