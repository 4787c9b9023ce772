/*
 * Lays out one row per game system in connectedGamesView, ordered by ConnectedGamesComparator,
 * with 1 dp dividers between rows and a connected or not-connected style on each row.
 * onViewCreated hides the list, shows the progress bar and starts an asynchronous chain of
 * ConnectedGames stages. The companion lets other classes in the package reach the private row
 * update, the info callback and updateConnectedGames. Rows and dividers are told apart from other
 * children by two private tag objects, so each updateRows call rewrites existing views in place,
 * appends missing ones and removes the surplus. Status text and app icons arrive later through
 * callbacks that hold the row only weakly.
 */
package com.sellerex.id.ui.profile_v1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.cache.applyServerTranslation
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.async
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.thenAsync
import kotlinx.android.synthetic.main.fragment_profile_v1_connected_games.*
import kotlinx.android.synthetic.main.fragment_profile_v1_list_item_game.view.*
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.roundToInt

internal class ConnectedGamesFragment : BaseFragment() {
    /**
     * Built once per fragment, so infoCallbackOf returns the same function instance on every call.
     */
    private val infoCallback: (IdInfo) -> Unit = ConnectedGamesInfoCallback(this)

    private fun updateRows(connectedGames: List<String>, games: List<IdSystem>) {
        // connectedGamesView resolves through the fragment's view, so the update is dropped when
        // there is no view.
        if (view == null) return
        val layout = connectedGamesView

        // Existing dividers and rows are reused; surplus ones are removed at the end
        val dividers = (0 until layout.childCount).mapNotNull { index ->
            layout.getChildAt(index).takeIf { it.tag == dividerTag }
        }
        // This snapshot is taken before any row is inflated below, so new rows never appear in it
        // and the final cleanup only touches rows that already existed.
        val gameRows = gameRows

        // Rows are laid out in this sorted order. The connected list is passed in so the
        // comparator can rank by it.
        val gamesSorted = games.sortedWith(ConnectedGamesComparator(connectedGames))
        gamesSorted.forEachIndexed { index, system ->
            if (index > 0) {
                // Divider k sits before row k+1, so dividers are indexed one behind rows. New
                // views are appended to the end of the layout, which means an empty layout fills
                // as row, divider, row, divider and so on.
                if (dividers.getOrNull(index - 1) == null) {
                    connectedGamesView.addView(View(context).apply {
                        tag = dividerTag
                        setBackgroundColor(ContextCompat.getColor(context, R.color.gray95))
                        // Height is 1 dp rounded to whole pixels; for example, a dpPx of 2.75
                        // gives 3 px.
                        layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, (1 * DensityHolder.dpPx).roundToInt())
                    })
                }
            }

            // Reuses the row at this position, or inflates a new one, tags it and appends it.
            val row = gameRows.getOrNull(index) ?: LayoutInflater.from(connectedGamesView.context)
                    .inflate(R.layout.fragment_profile_v1_list_item_game, connectedGamesView, false).also {
                        it.tag = rowTag
                        connectedGamesView.addView(it)
                    }

            // Three games get top, middle and bottom. The when branches are tried in order, so a
            // single game matches the first branch and gets list_button.
            val background = when (index) {
                0 -> if (index == gamesSorted.lastIndex) R.drawable.list_button else R.drawable.list_button_top
                gamesSorted.lastIndex -> if (index == gamesSorted.lastIndex) R.drawable.list_button_bottom else R.drawable.list_button_middle
                else -> R.drawable.list_button_middle
            }

            // Connection is decided by whether system.name appears in the connected list.
            val connected = connectedGames.contains(system.name)

            row.systemNameLabel.applyServerTranslation("game_name_${system.name}")

            if (connected) {
                row.systemStatusLabel.setTextColor(ContextCompat.getColor(row.context, R.color.accent_green))
                row.checkmark.visibility = View.VISIBLE

                row.installButton.visibility = View.GONE
            } else {
                row.systemStatusLabel.setTextColor(ContextCompat.getColor(row.context, R.color.gray67))
                row.checkmark.visibility = View.GONE

                row.installButton.visibility = View.VISIBLE
                // A game without a store link clears the listener a recycled row may still hold.
                row.installButton.setOnClickListener(system.appStoreLink?.let { appStoreLink ->
                    ConnectedGamesInstallClick(appStoreLink, row, this, system, connected, background)
                })
            }

            // The click listener below is attached to any game with a deep link, but the row is
            // enabled only when that game is also connected.
            row.systemRowView.isEnabled = connected && system.deepLink != null

            ViewCompat.setBackground(row.systemRowView, ContextCompat.getDrawable(row.context, background))

            if (system.deepLink != null) {
                row.systemRowView.setOnClickListener(ConnectedGamesRowClick(this, system, connected, background))
            } else {
                row.systemRowView.setOnClickListener(null)
            }

            row.systemRowView.isSoundEffectsEnabled = false

            // The callbacks get only a weak reference, so a pending string or icon load does not
            // keep the row view from being collected.
            val rowRef = WeakReference(row)
            SupercellId.sharedServices.localAssetManager.observeLocalizedString(
                    if (connected) "account_games_info_connected" else "account_games_info_not_connected",
                    ConnectedGamesStatusCallback(rowRef))
            SupercellId.sharedServices.localAssetManager.loadDrawable(
                    "AppIcon_${system.name}.png",
                    ConnectedGamesIconCallback(rowRef))
        }

        // Keeps one divider fewer than there are games. With 3 games lastIndex is 2, so dividers
        // from index 2 on are removed. With no games lastIndex is -1, which is clamped to 0, so
        // every divider goes.
        dividers.drop(max(0, gamesSorted.lastIndex)).forEach { layout.removeView(it) }
        // Removes only pre-existing rows that lie beyond the new game count.
        gameRows.drop(gamesSorted.size).forEach { layout.removeView(it) }
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Connected Games")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // INVISIBLE still reserves the list's layout space while the progress bar is shown.
        connectedGamesView.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE

        // The stages run in the order they are chained, and ConnectedGamesSuccess or
        // ConnectedGamesFail receives the final outcome.
        async(ConnectedGamesRequest(this))
                .successUiWith(this, ConnectedGamesSuccessUi)
                .thenAsync(ConnectedGamesThen)
                .subscribeUiWith(this, ConnectedGamesSuccess, ConnectedGamesFail)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_profile_v1_connected_games, container, false)

    private val gameRows: List<View>
        get() {
            val layout = connectedGamesView
            return (0 until layout.childCount).mapNotNull { index ->
                layout.getChildAt(index).takeIf { it.tag == rowTag }
            }
        }

    companion object {
        /**
         * Each tag is a fresh object whose equality is identity, so no other view's tag can match
         * by accident.
         */
        private val dividerTag = Any()
        private val rowTag = Any()

        internal fun infoCallbackOf(fragment: ConnectedGamesFragment): (IdInfo) -> Unit = fragment.infoCallback

        /**
         * Starts ConnectedGamesUpdate through async with the given info and does not touch the
         * views itself.
         */
        internal fun updateConnectedGames(fragment: ConnectedGamesFragment, info: IdInfo) {
            async(ConnectedGamesUpdate(fragment, info))
        }

        /**
         * Lets other classes in the package call the private updateRows.
         */
        internal fun updateRows(fragment: ConnectedGamesFragment, connectedGames: List<String>, games: List<IdSystem>) {
            fragment.updateRows(connectedGames, games)
        }
    }
}
