/*
 * Shows the game account that the login flow has linked, and uses configured values when the flow
 * has no connected system. OK disables the activity's button and moves the activity into the
 * profile state. The level label appears only when there is both a non-blank nickname and progress
 * data.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.ui.toMainActivity

import kotlinx.android.synthetic.main.fragment_login_game_connected_page.*
import kotlinx.android.synthetic.main.fragment_login_game_connected_page.view.*

internal class ConnectedSystemFragment : BaseLoginFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_login_game_connected_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val connectedSystem = connectedSystem
        // The game key picks the icon file, e.g. game "abc" loads AppIcon_abc.png.
        val game = connectedSystem?.game ?: SupercellId.sharedServices.config.game
        TextLocalizer.setImage(view.systemImageView, "AppIcon_$game.png")

        TextLocalizer.setTextLocalizedById(view.systemNameLabel, SupercellId.sharedServices.config.gameLocalizedNameKey)

        val nickname = connectedSystem?.username ?: SupercellId.sharedServices.config.gameAccountNickname
        view.systemNicknameLabel.text = nickname
        // A nickname that is empty or only whitespace hides the label with GONE, so it takes up no
        // space in the layout.
        view.systemNicknameLabel.visibility = if (nickname.isBlank()) View.GONE else View.VISIBLE

        val progress = connectedSystem?.progress
        if (nickname.isBlank() || progress == null) {
            TextLocalizer.clearLocalization(view.systemLevelLabel)
            view.systemLevelLabel.text = null
            view.systemLevelLabel.visibility = View.GONE
        } else {
            TextLocalizer.setTextWithTemplate(view.systemLevelLabel, "player_level_info_${game}",
                progress.mapIndexed { index, s -> ((index + 1).toString() to s) }.toMap()
            )
            view.systemLevelLabel.visibility = View.VISIBLE
        }

        okButton.setOnClickListener {
            toMainActivity()?.let { activity ->
                activity.okButton.isEnabled = false
                SupercellId.enterProfileState(activity)
            }
        }
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step Game Connected")
    }
}
