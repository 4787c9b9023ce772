/*
 * Shows the player's games as a RecyclerView list, marking each as connected or not and offering
 * install or open actions. A profile listener, registered from attach to detach, sends each
 * profile change to a background diff. The result comes back through differ, which sets rows and
 * updates the adapter. The adapter binds each GameRow from that shared rows list and attaches the
 * click listeners.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.cache.setLocalizedImage
import com.sellerex.id.ui.cache.setLocalizedText
import com.sellerex.id.ui.cache.setTransformedLocalizedText
import com.sellerex.id.util.applyListItemStyle
import com.sellerex.id.util.ProfileSource
import com.sellerex.id.util.PromiseCallbacks
import com.sellerex.id.util.async
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowItem
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.roundBottomCorners
import com.sellerex.id.util.roundTopCorners
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ConnectedGamesFragment : BaseFragment() {

    /**
     * Registered in onAttach and removed in onDetach, so profile changes reach this fragment only
     * while it is attached.
     */
    private val profileListener: (ProfileSource?) -> Unit = ProfileLoadListener(this)

    /**
     * Built from RowsUpdateListener and ErrorListener; refreshRows and applyDiff bind each
     * background diff calculation to it.
     */
    private val differ = PromiseCallbacks(RowsUpdateListener(this), ErrorListener(this))

    /**
     * Rows last applied; RowsUpdateListener replaces it only when a diff was computed from this
     * same list, and otherwise keeps the current rows.
     */
    internal var rows: List<RowItem>? = null

    class GamesAdapter(val fragment: ConnectedGamesFragment) : RowAdapter() {

        /**
         * Rows that are not GameRow are left unbound. Every visibility, text and listener is set
         * on both branches because row views are recycled between games.
         */
        override fun onBindItem(holder: RowAdapter.RowViewHolder, position: Int, item: RowItem) {
            if (item is GameRow) {
                val view = holder.containerView
                val system = item.system
                val connected = item.connected

                // Corner rounding depends on the row's position in the whole item list, so only
                // the first and last rows get rounded ends.
                applyListItemStyle(
                    view.findViewById(R.id.systemRowView),
                    items.roundTopCorners(position),
                    items.roundBottomCorners(position),
                    0,
                    0
                )

                // The key is built from the system name: a system named X reads "game_name_X".
                view.findViewById<TextView>(R.id.systemNameLabel).setLocalizedText("game_name_${system.name}")

                if (connected != null) {
                    view.findViewById<TextView>(R.id.systemNicknameLabel)
                        .text = connected.username
                    // A null or blank username hides the nickname line instead of leaving an empty
                    // gap.
                    view.findViewById<TextView>(R.id.systemNicknameLabel)
                        .visibility = if (connected.username.isNullOrBlank()) View.GONE else View.VISIBLE

                    if (connected.progress != null) {
                        val systemLevelLabel = view.findViewById<TextView>(R.id.systemLevelLabel)

                        // Progress values become 1-based placeholders: progress ["5", "200"] gives
                        // {"1" to "5", "2" to "200"} for the level string.
                        val replacements: Map<String, String> = connected.progress.mapIndexed { index, value ->
                            (index + 1).toString() to value
                        }.toMap()
                        systemLevelLabel.setLocalizedText("player_level_info_${system.name}", replacements)

                        view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                    } else {
                        // Cleared as well as hidden, so a recycled view keeps no level text from
                        // an earlier game.
                        view.findViewById<TextView>(R.id.systemLevelLabel).text = null
                        view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                    }

                    view.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.installButton).visibility = View.GONE
                } else {
                    // An unconnected game reuses the nickname label for an uppercased "not
                    // connected" text and shows the install button instead of the checkmark.
                    view.findViewById<TextView>(R.id.systemNicknameLabel).setTransformedLocalizedText("account_games_info_not_connected", UppercaseLocale)
                    view.findViewById<TextView>(R.id.systemNicknameLabel).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.checkmark).visibility = View.GONE
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.installButton).visibility = View.VISIBLE

                    val link = system.appStoreLink
                    // A game without a store link clears the listener a recycled row may still hold.
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.installButton).setOnClickListener(
                        link?.let { InstallClickListener(it, this, view, system) })
                }

                // A row opens a deep link only when the game is connected and has one.
                if (connected != null && system.deepLink != null) {
                    view.findViewById<LinearLayout>(R.id.systemRowView).setOnClickListener(SystemRowClickListener(this, system))
                } else {
                    view.findViewById<LinearLayout>(R.id.systemRowView).setOnClickListener(null)
                    // Removing the listener does not reset clickability, so it is turned off here
                    // as well.
                    view.findViewById<LinearLayout>(R.id.systemRowView).isClickable = false
                }

                // Set on both branches, so no row plays the click sound.
                view.findViewById<LinearLayout>(R.id.systemRowView).isSoundEffectsEnabled = false

                view.findViewById<ImageView>(R.id.systemImageView).setLocalizedImage("AppIcon_${system.name}.png")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profile.addListener(profileListener)
    }

    override fun onDetach() {
        super.onDetach()
        SupercellId.sharedServices.profile.removeListener(profileListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_connected_games, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = GamesAdapter(this)
        // Starts from the last known rows, so a re-created view shows them before any new diff
        // arrives.
        adapter.items = rows ?: emptyList()

        // The !! throws if the layout has no gamesList view.
        view.findViewById<RecyclerView>(R.id.gamesList)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManagerWrapper(this@ConnectedGamesFragment.context)
           this.adapter = adapter
            // Adds list_padding_vertical to the top padding that ViewUtils reports as the
            // original.
            ViewUtils.setOriginalPaddingTop(this, ViewUtils.getOriginalPaddingTop(this) + this.resources.getDimensionPixelSize(R.dimen.list_padding_vertical))
        }

        // Runs the current profile through the same listener once the view exists, so this view's
        // rows get built.
        profileListener(SupercellId.sharedServices.profile.value)
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Connected Games")
    }

    fun refreshRows() {
        // DiffCalculator diffs the current rows against no rows, so the list empties once the
        // result is applied.
        differ.bindPromise(async(DiffCalculator(rows)))
    }

    fun applyDiff(connectedSystems: List<IdConnectedSystem>?, availableSystems: List<IdSystem>?) {
        // Builds the next rows from the connected and available systems, diffed against the
        // current rows.
        differ.bindPromise(async(SystemsDiffCalculator(connectedSystems, availableSystems, rows)))
    }
}
