/*
 * Animator listener bound to one dialog and one of its notifications. It hands both to the
 * dialog's shared removal routine when the hide animation finishes.
 */
package com.sellerex.id.ui.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class HideAnimationListener internal constructor(
        private val dialog: NotificationDialog,
        private val notification: NotificationDialog.NotificationView
) : AnimatorListenerAdapter() {

    /**
     * onAnimationEnd also runs after a cancel, so the notification is removed either way.
     */
    override fun onAnimationEnd(animation: Animator?) {
        NotificationDialog.removeNotification(dialog, notification)
    }
}
