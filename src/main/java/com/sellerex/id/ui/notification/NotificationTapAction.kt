package com.sellerex.id.ui.notification

import android.view.View

/**
 * Forwards a tap to onTapped; the view argument is ignored.
 */
internal class NotificationTapAction(
        private val notification: NotificationDialog.NotificationView) : (View?) -> Unit {
    override fun invoke(view: View?) {
        notification.onTapped()
    }
}
