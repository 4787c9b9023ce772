/*
 * Builds and binds the invite-to-play card that NotificationDialog stacks. createView inflates the
 * layout unattached, and bindView fills in the icons, fonts and texts and wires the mute and play
 * buttons. onShown reports a show event when the dialog moves this card to the front. The message
 * text is set first without the game icon and set again once the icon drawable arrives, with the
 * text view held only weakly across both loads.
 */
package com.sellerex.id.ui.notification

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.shadow.addDropShadow
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.cache.setLocalizedImage
import com.sellerex.id.ui.cache.setLocalizedText
import com.sellerex.id.ui.muteinvites.MuteInvitesDialog
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.SupercellIdFormatter
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setPressFeedback
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class InviteToPlayNotificationView(private val dialog : NotificationDialog, private val inviteToPlay : IdNotification.VisibleNotification.InviteToPlay) : NotificationDialog.NotificationView(inviteToPlay) {

    /**
     * Runs from NotificationView.setPosition when this card's position changes to 0, that is when
     * it becomes the front card of the stack.
     */
    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "show")
    }

    /**
     * attachToRoot is false because NotificationDialog adds the returned view itself at child
     * index 0; parent only supplies the layout params.
     */
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_invite_to_play, parent, false)
    }

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        view.findViewById<ImageView>(R.id.gameIconView).setLocalizedImage("AppIcon_${inviteToPlay.game}.png")

        view.findViewById<ImageView>(R.id.logoImageView).setLocalizedImage("AccountIconBig.png")

        view.findViewById<TextView>(R.id.messageTextView).applyFont(R.font.supercell_text_android_md)

        // When the invite carries no name, the sender's scid is shown as a short code instead.
        val player = inviteToPlay.name ?: SupercellIdFormatter.toShortCode(inviteToPlay.scid)
        val game = inviteToPlay.game
        // The text view is held weakly so the pending loads do not keep it alive
        val messageTextViewRef = WeakReference(view.findViewById<TextView>(R.id.messageTextView))
        // The first formatMessage call has no icon, so the text appears before any drawable loads.
        // Inside each delivery of the localized game name, a drawable load is started that formats
        // the message again with the icon.
        SupercellId.sharedServices.localAssetManager.observeLocalizedString("game_name_$game") { localizedGame ->
            val textView = messageTextViewRef.get()
            if (textView!=null) {
                formatMessage(textView, player, localizedGame, null)
            }
            SupercellId.sharedServices.localAssetManager.loadDrawable("AppIcon_$game.png") { drawable, _ ->
                val iconTextView = messageTextViewRef.get()
                if (iconTextView!=null) {
                    // Only a BitmapDrawable is copied; any other type leaves iconDrawable null and
                    // the message is reformatted without an image. The copy is a separate
                    // Drawable, so the bounds set below do not change the loader's drawable.
                    val iconDrawable = (drawable as? BitmapDrawable)?.let { BitmapDrawable(iconTextView.context?.resources, it.bitmap) }
                    // A 15 dp square, for example dpPx 2.75 gives 41.25, rounded to 41 px.
                    val size = (15 * DensityHolder.dpPx).roundToInt()
                    iconDrawable?.setBounds(Rect(0, 0, size, size))
                    val currentTextView = messageTextViewRef.get()
                    if (currentTextView!=null) {
                        formatMessage(currentTextView, player, localizedGame, iconDrawable)
                    }
                }
            }
        }

        // textDirection exists from API 17; older devices keep the direction the view inherits.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.findViewById<TextView>(R.id.messageTextView).textDirection =
                    if (SupercellId.sharedServices.config.isRTL)
                        View.TEXT_DIRECTION_RTL
                    else
                        View.TEXT_DIRECTION_LTR
        }

        view.findViewById<TextView>(R.id.timestampTextView).applyFont(R.font.supercell_text_android_md)

        view.findViewById<TextView>(R.id.timestampTextView).setLocalizedText(inviteToPlay.issuedAt)

        view.findViewById<ImageButton>(R.id.snoozeButton).setLocalizedImage("icon_mute.png")

        view.findViewById<ImageButton>(R.id.snoozeButton).setPressFeedback(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)

        // The card fades out through the dialog before the mute dialog opens on the host activity.
        view.findViewById<ImageButton>(R.id.snoozeButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click", "Mute Invites")
            dialog.animateOut(this)
            MuteInvitesDialog(dialog.activity).show()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).applyFont(R.font.supercell_text_android_bd)

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setLocalizedText("ingame_invite_to_play_notification_play_btn")

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setPressFeedback(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)

        // When the notification's icon value is null the button does nothing: no analytics event,
        // no fade-out and no URL opened.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setOnClickListener {
            val url = inviteToPlay.icon
            if (url!=null) {
                SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click", "Play")
                dialog.animateOut(this)
                UiUtils.openUrl(dialog.activity, url)
            }
        }
    }
}
