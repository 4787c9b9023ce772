/*
 * Checks the jobs in which the game and the ID exchange notifications. The game asks for friends
 * and gets the profile and the badge as GameEngine events. The game hands in signed notification
 * tokens that appear as NotificationDialogs. A tap on the snooze button plays a stored button
 * sound and opens MuteInvitesDialog, and muting hides later invites but not friend requests. The
 * order matters: the badge is asserted at 1 before the friend-request notification raises it to 2,
 * and the mute must come before the second invite.
 */
package com.sellerex.id

import android.app.Dialog
import android.media.SoundPool
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.ui.cache.AssetFileStore
import com.sellerex.id.ui.muteinvites.MuteInvitesDialog
import com.sellerex.id.ui.notification.NotificationDialog
import com.sellerex.id.util.JwtDecoder
import com.sellerex.titan.GameEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

/**
 * Jobs 32, 18, 31 and 19 of a user whose ID is loaded in the game: the game told the profile and the badge, an
 * in-app notification the game hands in shown, and invites muted from it with the button's sound.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameNotificationsJobTest {
    @Test
    fun badgeProfileNotificationsAndMute() {
        // Bob's pending request is the one item the first badge counts.
        val game = IdRig.startGame()
        val ann = IdRig.createAccount("ann@example.com")
        IdRig.post("/api/profile.set", "name=Ann&avatarImage=0,knight,%233366CC,%2399CCFF", ann)
        val bob = IdRig.createAccount("bob@example.com")
        IdRig.post("/api/friends.createRequest", "scids=[\"${scid(ann)}\"]", bob)
        SupercellId.loadAccount("ann@example.com", null, ann, true)

        // Job 32: the game asks for the friends; the profile and the badge (Bob's request) are pushed to it.
        SupercellId.requestFriends()
        // Both events must be there: a setProfile that starts with the name and avatar set above,
        // and the exact badge event for one request.
        IdRig.waitFor("profile and badge pushed") {
            GameEngine.idEvents().let { it.any { e -> e.startsWith("setProfile [Ann, 0,knight") } && "setNotificationBadge [false, 1]" in it }
        }

        // Job 18: an invite to play handed in by the game is shown.
        SupercellId.setNotificationsAllowed(game, true)
        // notification() builds the token that handleNotification reads, with the inviter's scid
        // and display name as data.
        SupercellId.handleNotification(game, notification("INVITE_TO_PLAY", "scid" to scid(bob), "name" to "Bob", "game" to "magic"))
        IdRig.waitFor("the invite shown") { appeared("Bob") }

        // Job 31: the mute button's tap plays the button sound that the stand-in served.
        IdRig.waitFor("the sounds stored") { SupercellId.sharedServices.localAssetManager.localAssets.containsKey("/Android/Audio/generic_button_01.wav") }
        shown().first { it is NotificationDialog }.findViewById<View>(R.id.snoozeButton).performClick()
        // soundPool is private, so reflection reads it, and the Robolectric shadow can then report
        // which file paths were played.
        val sounds = SoundPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
            .get(SupercellId.sharedServices.soundPlayer) as SoundPool
        // The expected path is the game's audio directory plus the file name, which is where
        // AssetFileStore keeps the stored sounds.
        assertTrue(shadowOf(sounds).wasPathPlayed(File(AssetFileStore.getAudioDirectory(game), "generic_button_01.wav").absolutePath))

        // Job 19: invites muted for an hour from the notification; the next invite is not shown.
        IdRig.waitFor("the mute dialog") { shown().any { it is MuteInvitesDialog } }
        // Chooses the selected mute option in the dialog that the snooze tap opened.
        shown().first { it is MuteInvitesDialog }.findViewById<View>(R.id.selectButton).performClick()
        IdRig.waitFor("dialogs closed") { shown().isEmpty() }
        SupercellId.handleNotification(game, notification("INVITE_TO_PLAY", "scid" to scid(bob), "name" to "Bob again", "game" to "reef"))
        // settle runs for a fixed time instead of waitFor, because the check is that nothing
        // appears.
        IdRig.settle()
        assertTrue(shown().none { it is NotificationDialog })

        // A friend request is still shown, and the game's badge counts it (job 32).
        SupercellId.handleNotification(game, notification("FRIEND_REQUEST_CREATED", "scid" to "carl-scid", "name" to "Carl"))
        IdRig.waitFor("the request shown") { appeared("Carl") }
        // The count is 2 now: Bob's request plus Carl's.
        assertEquals("setNotificationBadge [false, 2]", GameEngine.idEvents().last { it.startsWith("setNotificationBadge") })
    }

    /**
     * Reads the scid claim from the decoded JWT payload of an account token; the !! throws if the
     * token cannot be decoded.
     */
    private fun scid(token: String) = JwtDecoder.decodePayload(token)!!.getString("scid")

    /** A notification token as the ID server signs it: {payload:{type,data},iat,exp}. */
    private fun notification(type: String, vararg data: Pair<String, String>): String {
        // JWT iat and exp are in seconds since the epoch, so the token is valid for 3600 seconds
        // from now.
        val now = System.currentTimeMillis() / 1000
        val payload = JSONObject().put("payload", JSONObject().put("type", type).put("data", JSONObject(mapOf(*data))))
            .put("iat", now).put("exp", now + 3600)
        // JWT compact form encodes each of its three parts as base64url without padding and joins
        // them with dots.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return listOf("{\"alg\":\"HS256\",\"typ\":\"JWT\"}", payload.toString(), "signature")
            .joinToString(".") { encoder.encodeToString(it.toByteArray()) }
    }

    /** A notification dialog shows the text, its cards faded in. */
    private fun appeared(text: String) = shown().filterIsInstance<NotificationDialog>().any { dialog ->
        dialog.text().contains(text) && dialog.visibleNotifications.all { it.view?.alpha == 1f }
    }

    /**
     * ShadowDialog can list dialogs that were shown and later closed; isShowing keeps only the
     * ones still up.
     */
    private fun shown(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * A dialog's text is the text of every view under its window's decor view.
     */
    private fun Dialog.text(): String = window!!.decorView.text()

    /**
     * Depth-first, children in index order, joined with spaces; views that are neither text nor
     * containers add an empty string.
     */
    private fun View.text(): String = if (this is TextView) text.toString()
        else if (this is ViewGroup) (0 until childCount).joinToString(" ") { getChildAt(it).text() } else ""
}
