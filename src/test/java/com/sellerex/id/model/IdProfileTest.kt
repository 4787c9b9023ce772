/*
 * Builds profile JSON from one shared template with extra fields appended, then checks IdProfile,
 * SetProfileResponseFactory, IdProfileInfo and IdPublicProfile. The name and image change dates
 * decide whether a change is allowed: "later" lies an hour ahead, so a change is not yet allowed.
 * A changeAllowed of 1000 ms lies in the past, so the change is allowed.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import com.sellerex.id.api.AccountApi
import com.sellerex.id.api.SetProfileResponseFactory
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The profile answers: profile.get and profile.set (with its warnings), profile.info and a public profile. */
class IdProfileTest {
    /**
     * One hour ahead, in milliseconds.
     */
    private val later = System.currentTimeMillis() + 3_600_000

    /**
     * The extra text must begin with a comma, since it is inserted just before the closing brace;
     * an empty string leaves the template valid.
     */
    private fun profile(extra: String) = """{"scid":"s1","qrCodeURL":"https://h/qr/s1.png","universalLink":"https://h/p/s1",
        "forcedOfflineStatus":false,"blockIncomingFriendRequests":true,
        "availableSystems":[{"system":"laser","appStoreLinks":{"android":"market://details?id=l"}}],
        "connectedSystems":[{"system":"laser","username":"Zed","progress":["12",5],"deeplink":"laser://"}]$extra}"""

    @Test
    fun profilesAreReadWithTheirChangeDatesFriendsAndWarnings() {
        val set = JSONObject("""{"ok":true,"data":${profile(""",
            "name":{"name":"Ann","changeAllowed":$later},"avatarImage":{"image":"knight","changeAllowed":1000}""")},
            "warnings":["name_censored"]}""")
        // extractDataAndWarnings splits the envelope into data and warnings, and the factory
        // builds the answer from that pair.
        val answer = SetProfileResponseFactory(AccountApi("https://h", null).extractDataAndWarnings(set))
        assertEquals(listOf("name_censored"), answer.warnings)
        with(answer.profile) {
            assertEquals("Ann", name)
            assertEquals("knight", avatarImage)
            assertFalse(isNameChangeAllowed())
            assertTrue(isAvatarChangeAllowed())
            assertTrue(isProfileComplete())
            assertTrue(blockIncomingFriendRequests)
            assertEquals("https://h/qr/s1.png", qrCodeURL)
            assertEquals(listOf("laser"), availableSystems.map { it.name })
            // Non-string progress entries become empty strings, so ["12", 5] reads as ["12", ""].
            assertEquals(listOf("12", ""), connectedSystems[0].progress)
            assertEquals("laser://", connectedSystems[0].linkUrl)
        }
        // A new account: no name or image yet, a change date of another type.
        with(IdProfile(JSONObject(profile(""","name":{"changeAllowed":1.5e12},"avatarImage":{}""")))) {
            assertNull(name)
            assertNull(avatarImage)
            assertTrue(isNameChangeAllowed())
            assertTrue(isAvatarChangeAllowed())
            assertFalse(isProfileComplete())
        }
        // universalLink is required.
        assertThrows(JSONException::class.java) { IdProfile(JSONObject(profile("").replace("\"universalLink\"", "\"link\""))) }

        val info = IdProfileInfo(JSONObject(profile(""","name":{"name":"Ann","changeAllowed":$later},
            "friends":[{"scid":"f1","name":"Bo","avatarImage":"giant"},{"name":"no scid"},"x",{"scid":"f2","name":null}],
            "incomingFriendRequestsCount":2""")))
        // Entries without a scid and non-objects are dropped; a null name and a missing image
        // become empty strings.
        assertEquals(listOf(IdFriend("f1", "Bo", "giant"), IdFriend("f2", "", "")), info.friends)
        assertEquals(2, info.receivedInvitesCount)
        assertEquals(later, info.nameChangeAllowed.time)
        // A missing count defaults to 0.
        assertEquals(0, IdProfileInfo(JSONObject(profile(""))).receivedInvitesCount)

        // Here name is a plain string, unlike the object that IdProfile reads.
        val public = IdPublicProfile(JSONObject(profile(""","name":"Ann","presence":{"system":"laser"}""")))
        assertEquals("Ann", public.name)
        assertEquals("laser", public.presence!!.system)
        assertNull(public.presence!!.username)
        // With no relationship key, the profile counts as strangers.
        assertEquals(IdRelationshipStatus.Strangers, public.relationship)
        // An object with only scid and availableSystems lacks required fields and throws.
        assertThrows(JSONException::class.java) { IdPublicProfile(JSONObject("""{"scid":"s1","availableSystems":[]}""")) }
    }
}
