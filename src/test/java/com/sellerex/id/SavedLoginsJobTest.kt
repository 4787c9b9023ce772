/*
 * Creates two accounts on the test server with distinct profile names and loads both into the game
 * so both are remembered. It then logs out through settings and the confirmation dialog. After
 * that it reopens the ID screen, where the saved logins are listed, and taps one of them. The
 * checks read both the SDK state (the current account and the remembered list) and the last events
 * the game engine received.
 */
package com.sellerex.id

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.views
import com.sellerex.titan.GameEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp") // a phone that holds the flow pages whole
class SavedLoginsJobTest {
    /** Logout from settings keeps the remembered IDs; the profile selector then lists them and a tap switches to one. */
    @Test
    fun logoutThenSwitchToASavedLogin() {
        val annToken = IdRig.createAccount("ann@example.com")
        val bobToken = IdRig.createAccount("bob@example.com")
        IdRig.post("/api/profile.set", "name=Ann&avatarImage=archer", annToken)
        IdRig.post("/api/profile.set", "name=Bob&avatarImage=knight", bobToken)
        val game = IdRig.startGame()
        // The second account is loaded after this one, so it becomes the current account when the
        // screen opens, while both stay remembered.
        SupercellId.loadAccount("bob@example.com", null, bobToken, true)
        SupercellId.loadAccount("ann@example.com", null, annToken, true)
        val profile = IdRig.openId(game)
        profile.clickId(R.id.profile_settings_button)
        profile.clickId(R.id.logoutButton)
        // The logout confirmation is a dialog fragment found by its tag, and its OK button is
        // clicked through the dialog's own view.
        val confirm = profile.supportFragmentManager.findFragmentByTag("popupDialog") as DialogFragment
        confirm.requireView().findViewById<View>(R.id.okButton).performClick()
        IdRig.settle()
        assertEquals("logOut", GameEngine.idEvents().last())
        assertNull(SupercellId.currentAccount)
        // Sorted so the check does not depend on the order in which accounts are stored.
        assertEquals(listOf("ann@example.com", "bob@example.com"), SupercellId.accounts.mapNotNull { it.email }.sorted())

        val selector = IdRig.openId(game)
        // Polled because the saved accounts' profiles are fetched before the rows appear.
        IdRig.waitFor("saved accounts listed") { selector.views().count { it.id == R.id.profileAccountView } == 2 }
        // The single() call also asserts that exactly one row shows this name.
        selector.views().single { it.id == R.id.profileAccountView && it.findViewById<TextView>(R.id.profileName).text.toString() == "Bob" }
                .performClick()
        IdRig.settle()
        // Earlier load events exist from the setup, so the last one starting with loadAccount is
        // the one the tap produced.
        assertEquals("loadAccount [bob@example.com, null, true]", GameEngine.idEvents().last { it.startsWith("loadAccount") })
        assertEquals("bob@example.com", SupercellId.currentAccount!!.email)
    }
}
