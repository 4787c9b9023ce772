/*
 * Takes incoming ID notifications, applies each one's side effects to the shared friends service,
 * and shows the visible ones in a single NotificationDialog that is held only weakly. While
 * isReady is false, visible notifications are added to pending; this class only adds to that queue
 * and clears it, and never drains it itself. A mute time stored in SharedPreferences under
 * "NotificationQueue" is loaded at construction and suppresses invite-to-play notifications until
 * it passes. As a relationship listener, it removes friend-request notifications for a user from
 * the open dialog when that user's relationship changes.
 */
package com.sellerex.id.util

import android.app.Activity
import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.notification.FriendRequestNotification
import com.sellerex.id.ui.notification.NotificationDialog
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedList
import java.util.Queue

internal class NotificationQueue(private val context: Context) :
    RelationshipService.RelationshipListener {
    /**
     * Time until which invite-to-play notifications are suppressed; null means not muted, and a
     * date in the past also counts as not muted in isMuted.
     */
    private var unmuteDate: Date? = null

    // Required for this object to start emitting notification dialogs.
    var isReady = false

    /**
     * Visible notifications that arrived before isReady was set; nothing here moves them on to
     * show.
     */
    val pending: Queue<IdNotification.VisibleNotification> = LinkedList()

    /**
     * Weak, so this long-lived object does not keep the dialog or its activity alive; the dismiss
     * listener resets it, so the next show builds a new dialog.
     */
    private var dialogRef: WeakReference<NotificationDialog>? = null

    init {
        val sharedPreferences =
            context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE)
        // A stored date that has already passed is discarded here, and setUnmuteDate(null) then
        // removes the key from storage.
        val notificationDate = if (sharedPreferences.contains("unmuteDate")) {
            Date(sharedPreferences.getLong("unmuteDate", 0))
        } else null
        setUnmuteDate(if (notificationDate?.after(Date()) == true) notificationDate else null)
    }

    fun setUnmuteDate(date: Date?) {
        unmuteDate = date
        persistUnmuteDate()
    }

    /**
     * Muting ends on its own: once the current time passes unmuteDate this returns false, even
     * though the field is never cleared.
     */
    private fun isMuted() = unmuteDate?.after(Date()) ?: false

    /**
     * Services are updated for every unexpired notification, including ones that are queued or
     * that show later drops.
     */
    fun enqueue(activity: Activity, notification: IdNotification) {
        // Don't process or show expired notifications.
        if (notification.expires.before(Date())) return

        // Apply notification to other components (eg. friends manager, etc.).
        applyToServices(notification)

        if (notification is IdNotification.VisibleNotification) {
            // Either show this notification immediately or enqueue it to be shown later.
            if (isReady) {
                show(activity, notification)
            } else {
                pending.add(notification)
            }
        }
    }

    /**
     * Dismissing the dialog fires its dismiss listener, which also resets dialogRef.
     */
    fun clear() {
        pending.clear()
        dialogRef?.get()?.dismiss()
    }

    fun show(activity: Activity, notification: IdNotification.VisibleNotification) {
        // These notifications are dropped, not queued: invite-to-play while muted, and persistent
        // ones while the social feature is off.
        if (notification.isInviteToPlay && isMuted()) return

        if (notification.isPersistent && !SupercellId.sharedServices.config.socialFeatureEnabled) return

        SupercellId.preload()

        // Reuses the dialog if it is still alive; otherwise it creates one bound to this activity,
        // registers it and shows it before the notification is added.
        val dialog = dialogRef?.get() ?: run {
            NotificationDialog(activity).also {
                dialogRef = WeakReference(it)
                it.setOnDismissListener { dialogRef = null }
                it.show()
            }
        }
        dialog.enqueue(notification)
    }

    /**
     * A when expression runs only the first branch that matches, so a notification matching
     * several of these types gets only the action listed first.
     */
    private fun applyToServices(notification: IdNotification) {
        when (notification) {
            is IdNotification.FriendNotification -> {
                SupercellId.sharedServices.friends.addFriend(notification.friend)
            }
            is IdNotification.UserIdAlert -> {
                SupercellId.sharedServices.friends.removeFriend(notification.scid)
            }
            is IdNotification.UserIdEvent -> {
                SupercellId.sharedServices.friends.cancelRequest(notification.scid)
            }
            is IdNotification.UserIdNotification -> {
                SupercellId.sharedServices.friends.removeStranger(notification.scid)
            }
            is IdNotification.VisibleNotification -> {
                when (notification) {
                    is IdNotification.VisibleNotification.FriendRequestCreated -> {
                        // Requests that already carry an acceptResult leave the friends service
                        // untouched.
                        if (notification.acceptResult == null) {
                            SupercellId.sharedServices.friends.createRequest(
                                notification.scid,
                                notification.name,
                                notification.avatarImage
                            )
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The write runs through async, away from the caller. The date is checked again so that an
     * already expired mute removes the key instead of storing a stale time.
     */
    private fun persistUnmuteDate() {
        async {
            context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE)
                .edit()
                .apply {
                    val date = unmuteDate?.takeIf { it.after(Date()) }
                    if (date != null) {
                        putLong("unmuteDate", date.time)
                    } else {
                        remove("unmuteDate")
                    }
                    // Inside the Kotlin apply block this call resolves to Editor.apply, which
                    // commits the edits asynchronously.
                    apply()
                }
        }
    }

    /**
     * Does nothing when no dialog is alive. Shown requests from that user animate out when the
     * user becomes a stranger, or becomes a friend while that card is not accepting. Pending
     * requests are dropped for either status. The cast assumes each FriendRequestNotification
     * wraps a FriendRequestCreated.
     */
    override fun onRelationshipChanged(scid: String, relationship: IdRelationshipStatus) {
        val dialog = dialogRef?.get() ?: return

        // First, animate out any relevant notifications.
        dialog.visibleNotifications
            .filterIsInstance<FriendRequestNotification>()
            .filter { (it.notification as IdNotification.VisibleNotification.FriendRequestCreated).scid == scid }
            .forEach {
                if (relationship is IdRelationshipStatus.Strangers ||
                    if (relationship is IdRelationshipStatus.Acquaintance.Friends) !it.accepting else false) {
                    dialog.animateOut(it)
                }
            }

        // Then filter pending notifications list.
        if (relationship is IdRelationshipStatus.Strangers ||
            relationship is IdRelationshipStatus.Acquaintance.Friends) {
            // Filtering first builds a separate list, so removing from pendingNotifications does
            // not change the collection being iterated.
            dialog.pendingNotifications
                .filterIsInstance<IdNotification.VisibleNotification.FriendRequestCreated>() // Only friend requests.
                .filter { it.scid == scid } // For that user.
                .forEach { dialog.pendingNotifications.remove(it) }
        }
    }

    /**
     * A profile update takes the same path as a relationship change, keyed by the profile's scid.
     */
    override fun onProfileChanged(profile: IdPublicProfile) {
        onRelationshipChanged(profile.scid, profile.relationship)
    }
}
