/*
 * Parses friends.list arrays into the IdFriends buckets and reads per-scid results of batch friend
 * calls. BooleanMapParser and PublicProfileMapParser are built with a SocialApi that is never
 * called over the network. Each key maps to a value whose left side holds a success. Its right
 * side holds the ApiError or JSONException for that key alone, so one bad entry does not fail the
 * rest.
 */
package com.sellerex.id.model

import com.sellerex.id.api.PublicProfileMapParser
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.BooleanMapParser
import com.sellerex.id.api.SocialApi
import com.sellerex.id.model.IdRelationshipStatus.Acquaintance
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The friends answers: friends.list split by relationship, and the per-ID results of createRequest and acceptRequest. */
class IdFriendInfoTest {

    @Test
    fun friendsAreSplitByRelationshipAndEachRequestGetsItsOwnResult() {
        val list = IdFriends.fromJson(JSONArray("""[
            {"scid":"f1","name":"Bo","avatarImage":"giant","presence":{"system":"laser","username":"Bob"},
             "relationship":{"status":"FRIEND","timestamp":1700000000000},"mutualFriends":2,"blockIncomingFriendRequests":false},
            {"scid":"s1","relationship":{"status":"request_sent","timestamp":17},"blockIncomingFriendRequests":"yes"},
            {"scid":"r1","relationship":{"status":"REQUEST_RECEIVED","timestamp":1700000000001}},
            {"scid":"r2","relationship":{"status":"REQUEST_RECEIVED"}},
            {"scid":"x1","relationship":{"status":"STRANGER"}},
            {"name":"no scid","relationship":{"status":"FRIEND","timestamp":1}},
            "x"]"""))
        // Entries without a scid, non-objects and a request with no timestamp (r2) are dropped, so
        // each list holds only the complete entries.
        assertEquals(listOf("f1"), list.friends.map { it.scid })
        // The lower-case status still lands here, so the status match ignores case.
        assertEquals(listOf("s1"), list.sentInvites.map { it.scid })
        assertEquals(listOf("r1"), list.receivedInvites.map { it.scid })
        // A STRANGER entry is not kept in this list.
        assertTrue(list.strangers.isEmpty())
        with(list.friends[0]) {
            // The timestamp is stored as epoch milliseconds in a Date, and its time returns the
            // same number.
            assertEquals(1700000000000, (relationship as Acquaintance).timestamp.time)
            assertEquals("Bob", presence!!.username)
            assertEquals(2, mutualFriends)
        }
        assertEquals(17L, (list.sentInvites[0].relationship as Acquaintance).timestamp.time)
        // A non-boolean value reads as false.
        assertEquals(false, list.sentInvites[0].blockIncomingFriendRequests)
        // A missing mutualFriends count defaults to 0.
        assertEquals(0, list.sentInvites[0].mutualFriends)

        val api = SocialApi("https://h", null)
        val created = BooleanMapParser(api)(JSONObject("""{"a":{"ok":true},"b":{"ok":false,"error":"friend_request_blocked"},"c":1}"""))
        // Keys keep the response's order.
        assertEquals(listOf("a", "b", "c"), created.keys.toList())
        assertEquals(true, created["a"]!!.left)
        assertEquals("friend_request_blocked", (created["b"]!!.right as ApiError).error)
        // A value that is not an object becomes a JSONException on the right side instead of being
        // thrown.
        assertTrue(created["c"]!!.right is JSONException)

        val accepted = PublicProfileMapParser(api)(JSONObject("""{"r1":{"ok":true,"data":{"scid":"r1","name":"Cy",
            "relationship":{"status":"FRIEND","timestamp":5},"availableSystems":[],"connectedSystems":[]}},
            "r9":{"ok":false,"error":"request_not_found"},"r2":{"ok":true,"data":{"scid":"r2"}}}"""))
        assertEquals("Cy", accepted["r1"]!!.left!!.name)
        assertTrue(accepted["r1"]!!.left!!.relationship is Acquaintance.Friends)
        assertEquals("request_not_found", (accepted["r9"]!!.right as ApiError).error)
        // The data for r2 lacks fields that r1's carries, so its parse error is kept on its own
        // entry.
        assertTrue(accepted["r2"]!!.right is JSONException)
    }
}
