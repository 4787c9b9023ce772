/*
 * Walks the whole registration flow on screen, from skipping the tutorial to the final OK, then
 * checks the result in two places. The first is the event log the game engine received, and the
 * second is the settings the server stored. The IdRig helpers do the clicking, typing and PIN
 * entry, and the PIN comes straight from the test server for the new email. The steps must follow
 * the page order: continue, the email twice, the marketing opt-in, register, the PIN, confirm, OK.
 */
package com.sellerex.id

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.sellerex.id.IdRig.clickFirst
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.clickText
import com.sellerex.id.IdRig.enterPin
import com.sellerex.id.IdRig.type
import com.sellerex.titan.GameEngine
import idserver.IdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp") // a phone that holds the flow pages whole
class RegisterJobTest {
    /** Registration with email and marketing opt-in through the screens ends with the game account bound to the new ID. */
    @Test
    fun registerWithEmailEndsBound() {
        val email = "cid@example.com"
        val activity = IdRig.openId(IdRig.startGame())
        activity.clickText("Skip")
        val register = activity.findViewById<TextView>(R.id.register)
        (register.text as Spanned).getSpans(0, register.text.length, ClickableSpan::class.java).single().onClick(register)
        // Lets the navigation started by the span finish before the next page's buttons are looked
        // up.
        IdRig.settle()
        activity.clickFirst(R.id.okButton, "Continue")
        activity.type(R.id.emailEditText, email)
        activity.type(R.id.confirmEditText, email)
        activity.clickId(R.id.acceptMarketingCheckBoxRow)
        activity.clickFirst(R.id.okButton, "Register")
        // The !! fails the test here if the server issued no PIN for this email.
        activity.enterPin(IdServer.pin(email)!!)
        activity.clickFirst(R.id.okButton, "Confirm")
        activity.clickFirst(R.id.okButton, "OK")

        // The expected string must match the engine's event text exactly, including the null
        // second argument.
        assertTrue(GameEngine.idEvents().contains("bindAccount [$email, null]"))
        val account = SupercellId.currentAccount!!
        assertEquals(email, account.email)
        assertTrue(SupercellId.accounts.contains(account))
        val settings = IdRig.post("/api/account/settings.get", "", account.scidToken)
        // The full settings response is the failure message, so a mismatch shows what the server
        // actually holds.
        assertTrue(settings, settings.contains("\"email_marketing_permission\":true"))
    }
}
