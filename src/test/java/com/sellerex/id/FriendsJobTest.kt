/*
 * Drives the friend jobs end to end through the ID screens. Accounts and requests are set up first
 * by posting to the local IdServer, then Ann's account is loaded into the game and the ID activity
 * is opened, so the screens load lists that already hold that state. The test answers requests
 * from list rows, reads back the badge counts that GameEngine logged, and sends a request from a
 * public profile opened as a second MainActivity. Every wait drives the main looper through IdRig,
 * and each step relies on the server state that the steps before it left behind.
 */
package com.sellerex.id

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.clickText
import com.sellerex.id.IdRig.views
import com.sellerex.id.ui.MainActivity
import com.sellerex.titan.GameEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 11, 13 and 16 of Ann's: her friends, the requests she gets (and the badge the game is told) and sends, a public profile. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendsJobTest {
    /**
     * True only if a shown view has this id and its text equals the string exactly, not just
     * contains it.
     */
    private fun Activity.shows(id: Int, text: String) = views().any { it.id == id && (it as TextView).text.toString() == text }

    /** Taps the button of the list row that shows a friend's name. */
    private fun Activity.tapInRow(name: String, button: Int) {
        // Waits before the lookup below, because first() throws NoSuchElementException when
        // nothing matches yet.
        IdRig.waitFor("row of $name") { shows(R.id.friendNameLabel, name) }
        var row = views().first { it.id == R.id.friendNameLabel && (it as TextView).text.toString() == name }
        // Climbs from the name label to the first ancestor whose subtree holds the button. That
        // ancestor is the nearest container of both, so a button with the same id in another row
        // is never reached first.
        while (row.findViewById<View>(button) == null) row = row.parent as View
        row.findViewById<View>(button).performClick()
        // Gives the background call started by the click, and its answer on the main looper, time
        // to run.
        IdRig.settle()
    }

    /** The counts of received requests that the ID told the game, in order. */
    private fun badges() = GameEngine.idEvents().filter { it.startsWith("setNotificationBadge") }
        .map { it.substringAfterLast(", ").removeSuffix("]").toInt() }

    /**
     * Bob becomes a friend through a request he sends and Ann accepts, while Cid's and Dan's
     * requests stay pending, so the first badge pushed should be 2.
     */
    @Test
    fun friendsListedRequestsAnsweredAndSent() {
        val game = IdRig.startGame()
        val ann = IdRig.user("ann@example.com", "Ann")
        val bob = IdRig.user("bob@example.com", "Bob")
        val cid = IdRig.user("cid@example.com", "Cid")
        val dan = IdRig.user("dan@example.com", "Dan")
        val eve = IdRig.user("eve@example.com", "Eve")
        IdRig.post("/api/friends.createRequest", "scids=[\"${IdRig.scid(ann)}\"]", bob)
        IdRig.post("/api/friends.acceptRequest", "scids=[\"${IdRig.scid(bob)}\"]", ann)
        IdRig.post("/api/friends.createRequest", "scids=[\"${IdRig.scid(ann)}\"]", cid)
        IdRig.post("/api/friends.createRequest", "scids=[\"${IdRig.scid(ann)}\"]", dan)
        SupercellId.loadAccount("ann@example.com", null, ann, true)
        val id = IdRig.openId(game)
        IdRig.waitFor("Bob in the friends list") { id.shows(R.id.friendNameLabel, "Bob") }
        // badges() takes the number after the last comma of each badge event, so
        // "setNotificationBadge [false, 2]" gives 2.
        IdRig.waitFor("the game told of 2 requests") { badges().lastOrNull() == 2 }

        // Opens the list of received requests, where each row has accept and reject buttons.
        id.clickId(R.id.profile_messages_button)
        id.tapInRow("Cid", R.id.acceptButton)
        id.tapInRow("Dan", R.id.rejectButton)
        IdRig.waitFor("Cid a friend") { IdRig.relationship(cid, ann) == "FRIEND" }
        IdRig.waitFor("Dan's request gone") { IdRig.relationship(dan, ann) == null }
        IdRig.waitFor("the game told of none") { badges().last() == 0 }
        // dropWhile skips any earlier counts up to the first 2, and distinct merges repeated
        // pushes. The sequence must therefore read 2, then 1 after the first answer, then 0; a
        // missed step or an extra count fails.
        assertEquals(listOf(2, 1, 0), badges().dropWhile { it != 2 }.distinct())

        SupercellId.presentPublicProfile(id, IdRig.scid(eve))
        // Robolectric records the activity that presentPublicProfile started instead of launching
        // it, so that intent is built into a MainActivity here.
        val profile = Robolectric.buildActivity(MainActivity::class.java, shadowOf(id).nextStartedActivity).setup().get()
        IdRig.waitFor("Eve's profile") { profile.shows(R.id.public_profile_name, "Eve") }
        profile.clickText("Add friend")
        IdRig.waitFor("the request on the stand-in") { IdRig.relationship(eve, ann) != null }
        // relationship reads Eve's friends list, so the request Ann sent shows there as one Eve
        // has received.
        assertEquals("REQUEST_RECEIVED", IdRig.relationship(eve, ann))
    }
}
