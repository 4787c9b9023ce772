/*
 * Builds the account-call models directly from JSON. The checks show which fields are required,
 * because they throw JSONException when missing, and which are optional, because they come back
 * null or empty. ScidBinding.parse returns BoundScid when a bindToken is present and UnboundScid
 * otherwise.
 */
package com.sellerex.id.model

import com.sellerex.id.model.ScidBinding.BoundScid
import com.sellerex.id.model.ScidBinding.UnboundScid
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The account calls' answers: login.validate, login/create.confirm, info.get and the marketing settings. */
class IdInfoTest {

    @Test
    fun accountAnswersAreReadWithTheirOptionalParts() {
        val bound = IdLoginValidateResponse(JSONObject("""{"isBound":true,"system":{"system":"laser"}}"""))
        assertTrue(bound.isBound)
        // The system object's "system" key is exposed as game.
        assertEquals("laser", bound.system!!.game)
        assertNull(IdLoginValidateResponse(JSONObject("""{"isBound":false}""")).system)
        // isBound is required.
        assertThrows(JSONException::class.java) { IdLoginValidateResponse(JSONObject("{}")) }

        val toBind = ScidBinding.parse(JSONObject("""{"scid":"t1","bindToken":"b1"}"""))
        assertEquals("b1", (toBind as BoundScid).bindToken)
        assertEquals("t1", toBind.scid)
        assertTrue(ScidBinding.parse(JSONObject("""{"scid":"t2"}""")) is UnboundScid)
        // scid is required even when a bindToken is given.
        assertThrows(JSONException::class.java) { ScidBinding.parse(JSONObject("""{"bindToken":"b1"}""")) }

        val info = IdInfo(JSONObject("""{"connectedSystems":[{"system":"laser"},{},"x"],
            "availableSystems":[{"system":"magic","appStoreLinks":{"android":"market://details?id=m"},"deeplink":"magic://"},
            {"system":"reef","appStoreLinks":{"ios":"itms://reef"}},7]}"""))
        // Connected entries without a system, and non-objects, are dropped.
        assertEquals(listOf("laser"), info.connectedSystems)
        assertEquals(listOf("magic", "reef"), info.availableSystems.map { it.name })
        // Only the android store link is taken; reef, which has only an ios link, gets null.
        assertEquals("market://details?id=m", info.availableSystems[0].appStoreLink)
        assertEquals("magic://", info.availableSystems[0].deepLink)
        assertNull(info.availableSystems[1].appStoreLink)
        // Missing arrays read as empty ones, and the comparison relies on IdInfo having value
        // equality.
        assertEquals(IdInfo(JSONObject("""{"connectedSystems":[],"availableSystems":[]}""")), IdInfo(JSONObject("{}")))

        val settings = IdSubscriptions.fromJson(JSONObject("""{"email_marketing_permission":true,"marketing_scope_consents":
            [{"scope_id":"news","scope_localized_name":"News and offers","scope_consent":false},
            {"scope_id":"events","scope_localized_name":"Events and surveys","scope_consent":true}]}"""))
        assertTrue(settings.hasEmailMarketingPermission)
        assertEquals(listOf(IdSubscriptions.Scope("news", "News and offers", false),
            IdSubscriptions.Scope("events", "Events and surveys", true)), settings.marketingScopeConsents)
        assertThrows(JSONException::class.java) {
            // A scope missing its name or consent fails the whole parse, not just that scope.
            IdSubscriptions.fromJson(JSONObject("""{"email_marketing_permission":true,"marketing_scope_consents":[{"scope_id":"news"}]}"""))
        }
    }
}
