/*
 * Wraps the removal of one notification from its dialog as a no-argument function, so it can be
 * passed wherever a () -> Unit is expected.
 */
package com.sellerex.id.ui.notification

/**
 * When invoked, removes the notification from the dialog.
 */
internal class RemoveNotificationAction(
        private val dialog: NotificationDialog,
        private val notification: NotificationDialog.NotificationView) : () -> Unit {
    override fun invoke() {
        NotificationDialog.removeNotification(dialog, notification)
    }
}
