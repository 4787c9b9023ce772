/*
 * Checks that the ID screen falls back to the first, social-free profile when the server's remote
 * configuration turns social features off. The test sets the switch as a system property before
 * the game starts. It creates a user on the test server and finishes a login to one game through
 * the HTTP API, so the server records that game as connected. It then loads the account into the
 * SDK and opens the ID activity. The status helper climbs from a game's name label through its
 * parents to the row, then reads that row's status label.
 */
package com.sellerex.id

import android.view.View
import android.widget.TextView
import com.sellerex.id.IdRig.hasText
import com.sellerex.id.IdRig.screen
import com.sellerex.id.IdRig.views
import com.sellerex.id.ui.MainActivity
import idserver.IdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 8: with the social features turned off by the remote configuration, the loaded ID shows the first profile. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ProfileV1JobTest {
    @Test
    fun profileV1ShownWhenSocialIsOff() {
        // Set before the game starts and the ID screen opens, so the configuration the screen
        // fetches already carries the switch.
        System.setProperty("idserver.disableSocial", "true")
        val game = IdRig.startGame()
        val token = IdRig.user("cat@example.com", "Cat")
        // Cat logged in to the game Laser on another device, which connects it to her ID.
        IdRig.post("/api/account/login", "lang=en&email=cat@example.com&game=laser")
        // The PIN is read back from the test server for the same email, which completes the login
        // begun on the line above.
        IdRig.post("/api/account/login.confirm", "email=cat@example.com&pin=${IdServer.pin("cat@example.com")}")
        SupercellId.loadAccount("cat@example.com", null, token, true)
        val id = IdRig.openId(game)

        // The remote configuration arrives and the profile gives way to the first one: the ID's email, its games
        // (Laser connected, the others to install) and its settings, without friends.
        IdRig.waitFor("the first profile") { id.views().any { it.id == R.id.emailTextView } && id.hasText("Soil") }
        assertEquals("cat@example.com", (id.views().first { it.id == R.id.emailTextView } as TextView).text.toString())
        assertEquals("Connected", status(id, "Laser"))
        assertEquals("Not connected", status(id, "Magic"))
        // The screen dump is the failure message, so a failing run shows what was displayed.
        assertFalse(id.screen(), id.hasText("Friends"))
    }

    /** The status shown in the games list row of a game. */
    private fun status(id: MainActivity, game: String): String {
        // The loop below assumes the label sits somewhere inside a view with the row id, and walks
        // up the parents until it reaches one.
        var row = id.views().last { it.id == R.id.systemNameLabel && (it as TextView).text.toString() == game }
        while (row.id != R.id.systemRowView) row = row.parent as View
        return row.findViewById<TextView>(R.id.systemStatusLabel).text.toString()
    }
}
