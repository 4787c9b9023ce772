/*
 * Runs real API clients against the test server started by IdRig and awaits their Deferred results
 * inside runBlocking. The failure helper awaits a call and returns the exception it ended with.
 * The cases cover which token a call carries, a missing token, an unknown path, plain http, an
 * empty login, and the remote switch that turns social calls off.
 */
package com.sellerex.id.api

import com.sellerex.id.IdRig
import com.sellerex.id.SupercellId
import com.sellerex.id.util.AccountStorage
import com.sellerex.id.util.JsonConfigReader
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.IOException

/** How a call reaches the ID server: which token it carries, and how it fails on its own. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SocialApiTest {

    /**
     * exceptionOrNull gives null when the call succeeded, so the cast throws and the test fails.
     */
    private fun <T> failure(call: Deferred<T>): Exception =
        runBlocking { runCatching { call.await() } }.exceptionOrNull() as Exception

    @Test
    fun callsCarryTheRightTokenAndFailOnTheirOwnRules() {
        IdRig.startGame()
        val server = IdRig.server
        val ann = IdRig.createAccount("ann@example.com")
        // parseScid reads the scid out of a token; the !! fails the test if none is found.
        val bo = AccountStorage.parseScid(IdRig.createAccount("bo@example.com"))!!

        assertEquals(AccountStorage.parseScid(ann), runBlocking { SocialApi(server, ann).getProfile().await() }.scid)
        // A token given for the call wins over the client's.
        val sent = runBlocking { SocialApi(server, "expired").createFriendRequests(listOf(bo), null, ann).await() }
        assertEquals(true, sent.getValue(bo).left)
        assertEquals("login_error_invalid_token", (failure(SocialApi(server, "").getProfile()) as ApiError).error)
        // An unknown path surfaces as ApiServerException carrying the HTTP status, not as
        // ApiError.
        assertEquals(404, (failure(SocialApi(server, ann).post("/api/profile.unknown")) as ApiServerException).statusCode)
        // The test server does not answer plain http, so the call fails at transport level with an
        // IOException.
        assertTrue(failure(SocialApi(server.replace("https:", "http:"), ann).getProfile()) is IOException)
        assertEquals("generic", (failure(AuthApi(server, null).login(null, null)) as ApiError).error)

        // The remote configuration is replaced directly, after which the client rejects social
        // calls with this error key.
        SupercellId.remoteConfiguration = JsonConfigReader(JSONObject("""{"disableSocial":true}"""))
        assertEquals("social_feature_disabled", (failure(SocialApi(server, ann).getProfile()) as ApiError).error)
    }
}
