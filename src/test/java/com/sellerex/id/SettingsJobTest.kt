/*
 * Covers the signed-in profile in one long test: the games tab, two settings switches, the terms
 * link and the subscriptions tab. Every UI change is confirmed by polling the server's profile or
 * settings endpoint with the user's token, because the app saves changes asynchronously. The tab
 * helper waits for a title, clicks the parent of the last text view showing it, and settles. The
 * row helper climbs from a game's name label to its row. The settings helper posts an empty body
 * with the token.
 */
package com.sellerex.id

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.hasText
import com.sellerex.id.IdRig.screen
import com.sellerex.id.IdRig.views
import com.sellerex.id.ui.MainActivity
import idserver.IdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs 22, 20 and 21 of a user whose ID is loaded in the game: connected games, general settings (and the terms), subscriptions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen: Robolectric's default one leaves the profile's tab lists no height.
@Config(qualifiers = "w360dp-h740dp")
class SettingsJobTest {
    @Test
    fun connectedGamesListedAndSettingsSaved() {
        val game = IdRig.startGame()
        // The returned token is used below to query the server directly, outside the UI.
        val token = IdRig.user("bob@example.com", "Bob")
        // Bob logged in to the game Laser on another device, which connects it to his ID.
        IdRig.post("/api/account/login", "lang=en&email=bob@example.com&game=laser")
        // Completing the login with the server's PIN is what makes the server list the game as
        // connected for this account.
        IdRig.post("/api/account/login.confirm", "email=bob@example.com&pin=${IdServer.pin("bob@example.com")}")
        SupercellId.loadAccount("bob@example.com", null, token, true)
        val id = IdRig.openId(game)

        // Job 22: the games tab lists Laser as connected and the other games to install.
        tab(id, "Games")
        IdRig.waitFor("the games") { id.hasText("Laser") && id.hasText("Magic") }
        // The isShown check also requires every ancestor to be visible, so the check mark must
        // actually be on screen, not just inflated.
        assertTrue(id.screen(), row(id, "Laser").findViewById<View>(R.id.checkmark).isShown)
        assertTrue(id.screen(), row(id, "Magic").findViewById<View>(R.id.installButton).isShown)

        // Job 20: appear offline and refuse friend requests.
        id.clickId(R.id.profile_settings_button)
        id.clickId(R.id.onlineStatusSwitch)
        id.clickId(R.id.receiveFriendRequestsSwitch)
        // Polled until the server records both flags as true after the two toggles.
        IdRig.waitFor("the settings on the server") {
            IdRig.post("/api/profile.get", "", token).let {
                it.contains("\"forcedOfflineStatus\":true") && it.contains("\"blockIncomingFriendRequests\":true")
            }
        }

        // Terms of Service opens the localized address.
        id.clickId(R.id.infoButtonTermsOfService)
        // Robolectric records the intent the activity tried to start instead of opening anything;
        // the test expects a view action carrying the terms address.
        shadowOf(id).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.com/terms", it.dataString)
        }

        // Job 21: marketing accepted, then consent to the first scope.
        tab(id, "Subscriptions")
        id.clickId(R.id.generalSubscribeSwitch)
        IdRig.waitFor("marketing on the server") { settings(token).contains("\"email_marketing_permission\":true") }
        // The first consent check box belongs to the first scope, the one named in the poll below.
        id.views().first { it.id == R.id.consentCheckBox }.performClick()
        // The match is on the exact serialized key order of the scope object, so the server's JSON
        // field order matters to this check.
        IdRig.waitFor("the consent on the server") { settings(token).contains("\"scope_id\":\"news\",\"scope_localized_name\":\"News and offers\",\"scope_consent\":true") }
    }

    /** Taps a tab by its title. */
    private fun tab(id: MainActivity, title: String) {
        IdRig.waitFor("tab $title") { id.hasText(title) }
        (id.views().last { it is TextView && it.text.toString() == title }.parent as View).performClick()
        IdRig.settle()
    }

    /** The games list row of a game. */
    private fun row(id: MainActivity, game: String): View {
        var view = id.views().last { it.id == R.id.systemNameLabel && (it as TextView).text.toString() == game }
        // Walks up the parents until the view with the row id is reached.
        while (view.id != R.id.systemRowView) view = view.parent as View
        return view
    }

    /**
     * An empty body; the token alone identifies the account.
     */
    private fun settings(token: String) = IdRig.post("/api/account/settings.get", "", token)
}
