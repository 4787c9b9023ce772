/*
 * Tests that NotificationQueue keeps its mute window in the NotificationQueue shared preferences,
 * so a queue built after a restart still drops invites while muted. The test sets the window on
 * the running game's queue and waits for the unmuteDate key to appear. It then builds a second
 * queue on the same context and enqueues into it. Finally it ends the window and checks that the
 * next invite is shown and the key is removed.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.IdRig
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.notification.NotificationDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationQueueTest {
    /**
     * One hour in milliseconds, used both for the mute window and for each invite's expiry.
     */
    private val hour = 3600_000L

    /**
     * The invite expires an hour from now, so it is still current when it is enqueued.
     */
    private fun invite(scid: String) = IdNotification.VisibleNotification.InviteToPlay(scid, "Ann", null, null, "laser",
        Date(), Date(System.currentTimeMillis() + hour))

    @Test
    fun invitesAreDroppedWhileMutedAlsoAfterARestartAndShownOnceTheWindowEnds() {
        val game = IdRig.startGame()
        val stored = game.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE)
        SupercellId.sharedServices.notificationQueue.setUnmuteDate(Date(System.currentTimeMillis() + hour))
        IdRig.waitFor("the unmute date stored") { stored.contains("unmuteDate") }

        // This fresh queue knows the mute window only from the stored preferences, not from the
        // game's queue.
        val restarted = NotificationQueue(game).apply { isReady = true }
        restarted.enqueue(game, invite("muted"))
        IdRig.settle(300)
        // No dialog at all: the muted invite is dropped, not held, since the dialog shown below
        // lists only the second invite.
        assertNull(ShadowDialog.getLatestDialog())

        // A date one millisecond in the past ends the window.
        restarted.setUnmuteDate(Date(System.currentTimeMillis() - 1))
        restarted.enqueue(game, invite("welcome"))
        IdRig.settle(300)
        val dialog = ShadowDialog.getLatestDialog() as NotificationDialog
        assertEquals(listOf("welcome"), (dialog.visibleNotifications.map { it.notification } + dialog.pendingNotifications)
            .map { (it as IdNotification.VisibleNotification.InviteToPlay).scid })
        // Once the window is over, the stored key is removed as well.
        IdRig.waitFor("the unmute date removed") { !stored.contains("unmuteDate") }
    }
}
