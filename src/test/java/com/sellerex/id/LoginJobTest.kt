package com.sellerex.id

import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sellerex.id.IdRig.clickText
import com.sellerex.id.IdRig.hasText
import com.sellerex.id.IdRig.type
import com.sellerex.id.IdRig.views
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.PinEntryView
import com.sellerex.titan.GameEngine
import idserver.IdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginJobTest {
    private fun MainActivity.tapOk(label: String) {
        IdRig.waitFor("'$label' button") { views().any { it.id == R.id.okButton && (it as TextView).text.toString() == label } }
        views().first { it.id == R.id.okButton && (it as TextView).text.toString() == label }.performClick()
        IdRig.settle()
    }

    private fun MainActivity.enterPin(pin: String) {
        IdRig.waitFor("PIN page") { views().any { it is PinEntryView } }
        (views().first { it is PinEntryView } as PinEntryView).setPin(pin)
        tapOk("Confirm")
    }

    /**
     * Login with email and PIN (a wrong PIN refused first) binds the game account to the ID; then a login to an ID
     * whose game account was bound on another device confirms loading that game.
     */
    @Test
    fun logInWithEmailAndPinBindsOrLoadsTheGameAccount() {
        val email = "ann@example.com"
        IdRig.createAccount(email)
        val game = IdRig.startGame()
        val activity = IdRig.openId(game)
        activity.clickText("Skip")
        activity.clickText("Log in")
        activity.type(R.id.emailEditText, email)
        activity.tapOk("Log in")
        val pin = IdServer.pin(email)!!
        activity.enterPin(if (pin == "000000") "111111" else "000000")

        val error = activity.supportFragmentManager.findFragmentByTag("errorDialog") as DialogFragment
        assertEquals("Wrong code", error.requireView().findViewById<TextView>(R.id.errorTitleTextView).text.toString())
        assertNull(SupercellId.currentAccount)
        assertTrue(GameEngine.idEvents().none { it.startsWith("bindAccount") || it.startsWith("loadAccount") })

        error.requireView().findViewById<TextView>(R.id.errorOkButton).performClick()
        IdRig.settle()
        activity.enterPin(pin)
        activity.tapOk("Connect")
        IdRig.waitFor("game connected") { SupercellId.currentAccount != null }
        assertTrue(GameEngine.idEvents().contains("bindAccount [$email, null]"))
        val account = SupercellId.currentAccount!!
        assertEquals(email, account.email)
        val info = IdRig.post("/api/account/info.get", "", account.scidToken)
        assertTrue(info, info.contains("\"connectedSystems\":[{\"system\":\"laser\""))

        // An ID whose game account was bound on another device: its login offers to load that game.
        val other = "bob@example.com"
        IdRig.createAccount(other)
        IdRig.post("/api/account/login", "lang=en&email=$other&game=laser")
        IdRig.post("/api/account/login.confirm", "email=$other&pin=${IdServer.pin(other)}")
        val again = IdRig.openId(game, "login")
        again.type(R.id.emailEditText, other)
        again.tapOk("Log in")
        again.enterPin(IdServer.pin(other)!!)
        assertTrue(again.hasText("Load game"))
        again.tapOk("Load")
        assertEquals("loadAccount [$other, null, false]", GameEngine.idEvents().last { it.startsWith("loadAccount") })
        assertEquals(other, SupercellId.currentAccount!!.email)
    }
}
