/*
 * Prepares a notification for its entrance: the view is moved one full height up and made opaque,
 * and then the content view is attached.
 */
package com.sellerex.id.ui.notification

import android.view.View

internal class ShowCustomAction(
        private val view: View,
        private val notification: NotificationDialog.NotificationView,
        private val contentView: View) : () -> Unit {
    override fun invoke() {
        view.translationY = -view.height.toFloat() // start just above the top edge
        view.alpha = 1f
        notification.view = contentView
    }
}
