/*
 * Builds and fills the layout for a custom notification shown by a NotificationDialog, and sends
 * its show, tap and button-click events to analytics before the dialog is dismissed and the
 * notification's link is opened. bindView loads the icons, the localized message and the
 * timestamp, and then either wires the button to a ButtonClickListener or hides it. onTapped only
 * acts when there is no button, so a tap on the body does nothing while a button is shown. Every
 * analytics event uses the category "Custom Notification <messageKey>".
 */
package com.sellerex.id.ui.notification

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification.VisibleNotification
import com.sellerex.id.shadow.addDropShadow
import com.sellerex.id.sound.SoundPlayer.SoundEffect
import com.sellerex.id.ui.cache.loadImage
import com.sellerex.id.ui.cache.localize
import com.sellerex.id.ui.cache.setTimestamp
import com.sellerex.id.ui.openUrl
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setPressFeedback
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class CustomNotificationView(
        private val dialog: NotificationDialog,
        internal val custom: VisibleNotification.Custom
) : NotificationDialog.NotificationView(custom) {

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        // A non-null game icon key is used as the image key; otherwise the key is the current game's
        // app icon.
        view.findViewById<ImageView>(R.id.gameIconView).loadImage(
                key = custom.gameIconKey ?: "AppIcon_${SupercellId.sharedServices.config.game}.png")

        // The logo key is passed as it is, with no fallback, unlike the game icon above.
        view.findViewById<ImageView>(R.id.logoImageView).loadImage(
                key = custom.logoImageKey)

        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            localize(custom.messageKey)

            // View.setTextDirection exists only from API 17, so older devices keep the default
            // text direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.config.isRTL)
                    View.TEXT_DIRECTION_RTL
                else
                    View.TEXT_DIRECTION_LTR
            }
        }

        view.findViewById<TextView>(R.id.timestampTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            setTimestamp(custom.issuedAt)
        }

        // With no button key the button is hidden, and onTapped makes a tap on the notification do
        // the button's work.
        if (custom.buttonKey == null) {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
                visibility = View.GONE
            }
        } else {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
                applyFont(R.font.supercell_text_android_bd)
                localize(custom.buttonKey)
                // The sound is passed by its enum ordinal, so reordering SoundEffect would change
                // which sound plays.
                setPressFeedback(
                        feedbackMode = 0,
                        soundEffectIndex = SoundEffect.BUTTON_01.ordinal)
                setOnClickListener(ButtonClickListener(this@CustomNotificationView))
            }
        }
    }

    /**
     * The show event has no label; click events carry either the button key or "Notification" as
     * the label.
     */
    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent(
                "Custom Notification ${custom.messageKey}",
                "show")
    }

    override fun onTapped() {
        if (custom.buttonKey == null) {
            // Without a button the whole notification acts as the button
            SupercellId.sharedServices.soundPlayer.play(SoundEffect.BUTTON_01)
            SupercellId.sharedServices.analytics.trackEvent(
                    "Custom Notification ${custom.messageKey}",
                    "click",
                    "Notification")
            dismissAndOpenLink()
        }
    }

    /**
     * This is the one exit path for both the button and a body tap. The exit animation is started
     * first, and the link then opens through the dialog's activity.
     */
    internal fun dismissAndOpenLink() {
        dialog.animateOut(this)
        dialog.activity.openUrl(custom.link)
    }
}
