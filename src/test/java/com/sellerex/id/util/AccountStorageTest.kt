/*
 * Tests AccountStorage, which keeps state on the device separately for each environment. The first
 * test calls instances built for "prod" and "dev" directly. The second saves accounts through the
 * SupercellId entry points after setting the remote configuration, because the saved-account cap
 * is read from it. It then reads the results back through fresh instances made by stored.
 */
package com.sellerex.id.util

import com.sellerex.id.IdPendingLogin
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.IdRig
import com.sellerex.id.SupercellId
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.util.Base64

/** What the SDK keeps on the device: sign-ins waiting for their PIN, the tutorial, saved accounts, each per environment. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountStorageTest {

    /**
     * A new instance for the environment, with its accounts loaded, so each check reads what was
     * persisted rather than an object already in memory.
     */
    private fun stored(environment: String) =
        AccountStorage(SupercellId.sharedServices.context, environment).apply { loadAccounts() }

    /**
     * A fixed header and signature around a payload that carries only the scid, encoded as
     * URL-safe base64 without padding.
     */
    private fun token(scid: String) =
        "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"scid":"$scid"}""".toByteArray()) + ".c2ln"

    @Test
    fun pendingSignInsAndTheTutorialAreKeptPerEnvironment() {
        val context = RuntimeEnvironment.getApplication()
        val prod = AccountStorage(context, "prod")
        val dev = AccountStorage(context, "dev")
        prod.setPendingLoginWithEmail("ann@example.com", true)
        dev.setPendingLoginWithPhone("+358401234567", false)
        prod.setPendingRegistrationWithEmail("bo@example.com", true)
        // The phone registration writer takes no boolean, and the record reads back false for it.
        dev.setPendingRegistrationWithPhone("+358401234568")
        prod.setTutorialComplete()

        // A second prod instance sees the first one's writes, so the state lives in storage and
        // not in the object.
        val prodAgain = AccountStorage(context, "prod")
        assertEquals(IdPendingLogin("ann@example.com", null, true), prodAgain.getPendingLogin())
        assertEquals(IdPendingLogin(null, "+358401234567", false), dev.getPendingLogin())
        assertEquals(IdPendingRegistration("bo@example.com", null, true), prodAgain.getPendingRegistration())
        assertEquals(IdPendingRegistration(null, "+358401234568", false), dev.getPendingRegistration())
        assertTrue(prodAgain.isTutorialComplete())
        assertFalse(dev.isTutorialComplete())

        prod.clearPendingLogin()
        // A new registration replaces the previous one: the email becomes null. The clear in prod
        // leaves dev's records as they were.
        prod.setPendingRegistrationWithPhone("+358401234569")
        assertNull(prodAgain.getPendingLogin())
        assertEquals(IdPendingRegistration(null, "+358401234569", false), prodAgain.getPendingRegistration())
        assertEquals(IdPendingLogin(null, "+358401234567", false), dev.getPendingLogin())
        dev.clearPendingRegistration()
        assertNull(dev.getPendingRegistration())
        assertEquals(IdPendingRegistration(null, "+358401234569", false), prodAgain.getPendingRegistration())
    }

    @Test
    fun savedAccountsStopAtTheRemoteLimitAndAreForgottenOneByOne() {
        IdRig.startGame()
        // With a cap of 2, accounts c and b are stored and the third distinct account, a, is not.
        // The fourth call reuses scid c, so it updates an existing entry instead of adding one.
        SupercellId.remoteConfiguration = JsonConfigReader(JSONObject("""{"maxStoredAccounts":2}"""))
        SupercellId.loadAccount("cy@example.com", null, token("c"), true)
        SupercellId.loadAccount(null, "+358401234567", token("b"), true)
        SupercellId.loadAccount("ann@example.com", null, token("a"), true)
        // A known account signing in again keeps its email.
        SupercellId.loadAccount(null, "+358401234568", token("c"), true)

        // All accounts were saved under "local", the environment the test game runs in, and none
        // under "prod".
        val local = stored("local")
        // Sorted as shown: an email before a phone number, which stands between direction marks.
        assertEquals(listOf("c", "b"), local.getAccounts().map { it.supercellId })
        assertEquals("cy@example.com", local.accounts.getValue("c").email)
        // c, the last account to sign in, is the current one.
        assertEquals("c", local.getCurrentAccount()!!.supercellId)
        assertEquals(0, stored("prod").getAccounts().size)

        // Forgetting the current account removes only that account and leaves no current account
        // at all.
        SupercellId.forgetAccount("c")
        assertEquals(listOf("b"), stored("local").getAccounts().map { it.supercellId })
        assertNull(SupercellId.currentAccount)

        // A cap of 0 is not taken as it stands: maxStoredAccounts reports 50 instead.
        SupercellId.remoteConfiguration = JsonConfigReader(JSONObject("""{"maxStoredAccounts":0}"""))
        assertEquals(50L, AccountStorage.maxStoredAccounts)
    }
}
