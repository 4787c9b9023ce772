package com.sellerex.id.ui.notification

import android.view.View
import com.sellerex.id.SupercellId

/**
 * Only set when a button key exists. The button key is the analytics label, then the notification animates
 * out and the link opens.
 */
internal class ButtonClickListener(private val notification: CustomNotificationView) : View.OnClickListener {
    override fun onClick(view: View?) {
        SupercellId.sharedServices.analytics.trackEvent(
                "Custom Notification ${notification.custom.messageKey}",
                "click",
                notification.custom.buttonKey)

        notification.dismissAndOpenLink()
    }
}
