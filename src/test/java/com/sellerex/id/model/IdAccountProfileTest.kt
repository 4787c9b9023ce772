/*
 * Feeds hand-written profiles.list answers to two parsers. Each parser is built from a local list
 * and then invoked as a function on the JSON. ProfilesParser returns one IdAccountProfile per
 * given account, in the accounts' order, and ignores unknown scids and entries that are not
 * objects. FriendProfilesMapper keeps only the game friends who can still be added, pairing the
 * server's data with the username from the game's list.
 */
package com.sellerex.id.model

import com.sellerex.id.IdAccount
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.api.FriendProfilesMapper
import com.sellerex.id.api.ProfilesParser
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The profiles.list answers: matched to the saved accounts, and to the game's own friends. */
class IdAccountProfileTest {

    @Test
    fun listedProfilesAreMatchedToTheAccountsAndGameFriendsAsked() {
        val a = IdAccount("a", "a@example.com", null, null, "ta")
        val b = IdAccount("b", null, "+358401234567", null, "")
        val c = IdAccount("c", "c@example.com", null, null, "tc")
        val matched = ProfilesParser(listOf(a, b, c))(JSONObject("""{"profiles":[
            {"scid":"b","name":"Bo","avatarImage":"giant","connectedSystem":{"system":"laser"}},
            {"scid":"zz","name":"not asked"},
            {"scid":"a","name":"Ann","connectedSystem":{"username":"no system"}},
            {"scid":"a","name":"Ann","avatarImage":7},
            "x"]}"""))
        // The order is a, b, c, as the accounts were given, not as the response lists them. A
        // connectedSystem without a system reads as none, and c, absent from the answer, gets all
        // nulls.
        assertEquals(listOf(IdAccountProfile(a, "Ann", null, null), IdAccountProfile(b, "Bo", "giant", IdConnectedSystem(
            JSONObject("""{"system":"laser"}"""))), IdAccountProfile(c, null, null, null)), matched)
        // A missing profiles array throws instead of giving an empty list.
        assertThrows(JSONException::class.java) { ProfilesParser(listOf(a))(JSONObject("{}")) }

        val friends = arrayOf(IdIngameFriend("s1", "Sam"), IdIngameFriend("r1", "Ray"), IdIngameFriend("f1", "Fay"))
        val toAdd = FriendProfilesMapper(friends)(JSONObject("""{"profiles":[
            {"scid":"s1","name":"Sammy","relationship":{"status":"STRANGER"},"blockIncomingFriendRequests":true},
            {"scid":"r1","relationship":{"status":"REQUEST_RECEIVED","timestamp":3}},
            {"scid":"f1","relationship":{"status":"FRIEND","timestamp":3}},
            {"scid":"q1","relationship":{"status":"REQUEST_SENT","timestamp":3}},
            {"scid":"n1"}]}"""))
        // FRIEND and REQUEST_SENT entries are dropped, while STRANGER, REQUEST_RECEIVED and a
        // missing relationship are kept. A scid not among the game's friends (n1) gets an empty
        // username.
        assertEquals(listOf("s1" to "Sam", "r1" to "Ray", "n1" to ""), toAdd.map { it.scid to it.username })
        assertEquals(true, toAdd[0].blockIncomingFriendRequests)
        // The display name comes from the server, while the username above comes from the game's
        // friend list.
        assertEquals("Sammy", toAdd[0].name)
    }
}
