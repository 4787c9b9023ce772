/*
 * Drives login as a user would, through the flow pages of the ID activity. A wrong PIN must give
 * the "Wrong code" dialog and leave the game without an account or bind/load events. The right PIN
 * then binds the game's account, which the server's account info confirms. A second ID, already
 * logged into the game from elsewhere through the server, must offer Load, and loading switches
 * the current account.
 */
package com.sellerex.id

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sellerex.id.IdRig.clickFirst
import com.sellerex.id.IdRig.clickText
import com.sellerex.id.IdRig.enterPin
import com.sellerex.id.IdRig.type
import com.sellerex.id.IdRig.views
import com.sellerex.titan.GameEngine
import idserver.IdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Binding with a wrong PIN first, then loading a second ID bound elsewhere.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp") // a phone that holds the flow pages whole
class LoginJobTest {
    /**
     * Login with email and PIN (a wrong PIN refused first) binds the game account to the ID; then a login to an ID
     * whose game account was bound on another device confirms loading that game.
     */
    @Test
    fun logInWithEmailAndPinBindsOrLoadsTheGameAccount() {
        val email = "ann@example.com"
        // The account exists on the server before the game starts.
        IdRig.user(email, "Ann") // named, with a picture: no onboarding after the login
        val game = IdRig.startGame()
        val activity = IdRig.openId(game)
        activity.clickText("Skip")
        activity.clickText("Log in")
        activity.clickFirst(R.id.okButton, "Continue")
        activity.type(R.id.emailEditText, email)
        activity.clickFirst(R.id.okButton, "Log in")
        val pin = IdServer.pin(email)!!
        // Picks a PIN that always differs from the real one.
        activity.enterPin(if (pin == "000000") "111111" else "000000")
        activity.clickFirst(R.id.okButton, "Confirm")

        // The refusal is shown as a DialogFragment under the "errorDialog" tag.
        val error = activity.supportFragmentManager.findFragmentByTag("errorDialog") as DialogFragment
        assertEquals("Wrong code", error.requireView().findViewById<TextView>(R.id.errorTitleTextView).text.toString())
        assertNull(SupercellId.currentAccount)
        // No bind or load event may be sent to the game after a refused PIN.
        assertTrue(GameEngine.idEvents().none { it.startsWith("bindAccount") || it.startsWith("loadAccount") })

        // Closes the error so that the PIN field can be filled again.
        error.requireView().findViewById<TextView>(R.id.errorOkButton).performClick()
        IdRig.settle()
        activity.enterPin(pin)
        activity.clickFirst(R.id.okButton, "Confirm")
        activity.clickFirst(R.id.okButton, "Connect")
        IdRig.waitFor("game connected") { SupercellId.currentAccount != null }
        // The game is told to bind the account by email, with null as the second argument.
        assertTrue(GameEngine.idEvents().contains("bindAccount [$email, null]"))
        val account = SupercellId.currentAccount!!
        assertEquals(email, account.email)
        val info = IdRig.post("/api/account/info.get", "", account.scidToken)
        // The server must now list the game's system as connected to this account; the body is the
        // failure message.
        assertTrue(info, info.contains("\"connectedSystems\":[{\"system\":\"laser\""))
        // "Game connected": OK hands over to the profile, which is drawn whole once its entry has run.
        activity.clickFirst(R.id.okButton, "OK")
        IdRig.waitFor("the profile") { activity.views().any { it.id == R.id.profile_content } }
        IdRig.settle()
        // The profile container's parent at full alpha means its entry has run to the end.
        assertEquals(1f, (activity.findViewById<View>(R.id.profile_content).parent as View).alpha)

        // An ID whose game account was bound on another device: its login offers to load that game.
        val other = "bob@example.com"
        IdRig.createAccount(other)
        IdRig.post("/api/account/login", "lang=en&email=$other&game=laser")
        // This login and confirm bind Bob's ID to the game before this device sees it.
        IdRig.post("/api/account/login.confirm", "email=$other&pin=${IdServer.pin(other)}")
        // The forced "login" view skips the Skip and Log in taps of the first flow.
        val again = IdRig.openId(game, "login")
        again.clickFirst(R.id.okButton, "Continue")
        again.type(R.id.emailEditText, other)
        again.clickFirst(R.id.okButton, "Log in")
        again.enterPin(IdServer.pin(other)!!)
        again.clickFirst(R.id.okButton, "Confirm")
        again.clickFirst(R.id.okButton, "Load")
        // Only the last load event counts, and it carries the email, null and true.
        assertEquals("loadAccount [$other, null, true]", GameEngine.idEvents().last { it.startsWith("loadAccount") })
        assertEquals(other, SupercellId.currentAccount!!.email)
    }
}
