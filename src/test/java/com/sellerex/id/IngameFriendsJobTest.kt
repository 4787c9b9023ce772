/*
 * Checks the in-game social jobs in screens that GameEngine opens with a forced view. Accounts, a
 * pending request, and the game's own friend list are set up before Ann's account is loaded. Then
 * four screens run in sequence: adding all in-game friends, inviting a friend who is playing,
 * showing and sharing Ann's code, and scanning a code with and without camera permission. Results
 * are read back from IdServer, from started intents, and from the dialog fragment shown under the
 * "popupDialog" tag.
 */
package com.sellerex.id

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.clickText
import com.sellerex.id.IdRig.hasText
import com.sellerex.id.IdRig.views
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.scancode.ScanCamera
import com.sellerex.titan.GameEngine
import idserver.IdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 12, 17, 14 and 15 of Ann's, in the screens the game opens: in-game friends, invite to play, her code, scan. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IngameFriendsJobTest {
    /**
     * Null until a fragment with this tag exists and has a view.
     */
    private fun MainActivity.dialogView(): View? = supportFragmentManager.findFragmentByTag("popupDialog")?.view

    /**
     * Gathers the text of every TextView under the view, depth-first.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The owner plays the game now: their ID logs in to it and makes a call. */
    private fun playing(email: String, token: String) {
        // Logs the account into a game by email and PIN, then makes one call with its token.
        IdRig.post("/api/account/login", "email=$email&game=laser")
        IdRig.post("/api/account/login.confirm", "email=$email&pin=${IdServer.pin(email)}")
        IdRig.scid(token)
    }

    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // The matrix is read row by row, as createBitmap expects: index 201 gives x = 1, y = 1.
        val pixels = IntArray(200 * 200) { if (matrix[it % 200, it / 200]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888)
    }

    @Test
    fun ingameFriendsAddedInvitedSharedAndScanned() {
        val game = IdRig.startGame()
        val ann = IdRig.user("ann@example.com", "Ann")
        val gus = IdRig.user("gus@example.com", "Gus")
        val hal = IdRig.user("hal@example.com", "Hal")
        IdRig.post("/api/friends.createRequest", "scids=[\"${IdRig.scid(ann)}\"]", hal)
        playing("hal@example.com", hal)
        // Gus has no link to Ann, and Hal has sent her a request, so "Add all" must both accept
        // and send.
        GameEngine.setIngameFriends(IdIngameFriend(IdRig.scid(gus), "gus99"), IdIngameFriend(IdRig.scid(hal), "hal42"))
        SupercellId.loadAccount("ann@example.com", null, ann, true)

        // 12: the profile's add-friends button lists the game's friends; add all sends and accepts.
        val profile = IdRig.openId(game)
        profile.clickId(R.id.addFriendsButton)
        IdRig.waitFor("gus99 in the list") { profile.hasText("gus99") }
        profile.clickText("Add all")
        IdRig.waitFor("the add-all dialog") { profile.dialogView() != null }
        profile.dialogView()!!.findViewById<View>(R.id.okButton).performClick()
        IdRig.waitFor("Hal a friend") { IdRig.relationship(hal, ann) == "FRIEND" }
        // Gus gets a new request, seen from his side as received.
        assertEquals("REQUEST_RECEIVED", IdRig.relationship(gus, ann))

        // 17: Hal plays now; Ann invites him.
        val invite = IdRig.openId(game, "invite-players")
        IdRig.waitFor("Hal to invite") { invite.hasText("Hal") }
        invite.clickId(R.id.inviteButton)
        IdRig.waitFor("the invite on the stand-in") { IdServer.invites().isNotEmpty() }
        // The invite is recorded as the inviter's and the invitee's scids separated by a space,
        // and exactly one is expected.
        assertEquals(listOf(IdRig.scid(ann) + " " + IdRig.scid(hal)), IdServer.invites())

        // 14: her QR code from the stand-in, and her profile's link shared.
        val add = IdRig.openId(game, "add-friends")
        val qr = add.findViewById<ImageView>(R.id.qr_code)
        IdRig.waitFor("the QR code") { qr.drawable is BitmapDrawable }
        // Checks the width of the bitmap that the screen shows.
        assertEquals(164, (qr.drawable as BitmapDrawable).bitmap.width)
        add.clickId(R.id.share_invite)
        // The share goes through a chooser, whose EXTRA_INTENT holds the actual share intent.
        val share = shadowOf(add).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the profile link: the server address, "/p/" and Ann's scid.
        assertEquals(IdRig.server + "/p/" + IdRig.scid(ann), share.getStringExtra(Intent.EXTRA_TEXT))

        // 15: without the camera the scanner says so; with it, Gus's code opens his profile.
        val denied = IdRig.openId(game, "scan-code")
        // Opening the scanner must ask for the camera permission alone.
        val request = shadowOf(denied).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The denial is handed straight to the activity, as the system would after a refusal.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        IdRig.waitFor("the camera-denied dialog") { denied.dialogView() != null }
        assertTrue(denied.dialogView()!!.texts().contains("No camera access"))
        assertFalse(ScanCamera.isOpen())
        // Granted at the application level before a fresh scanner opens, so that one can use the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scan = IdRig.openId(game, "scan-code")
        // Encodes the same link form as the shared one, but with Gus's scid; the test needs
        // deliver to accept the frame.
        assertTrue(ScanCamera.deliver(qrCode(IdRig.server + "/p/" + IdRig.scid(gus))))
        IdRig.waitFor("Gus's profile") { scan.views().any { it.id == R.id.public_profile_name && (it as TextView).text.toString() == "Gus" } }
    }
}
