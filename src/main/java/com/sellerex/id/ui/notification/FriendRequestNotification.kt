/*
 * Shows an in-game friend request notification with reject and accept buttons, where createView
 * inflates the layout and bindView wires it up. Reject closes the notification at once and sends
 * the rejection, while accept waits up to one second for the friends service. A
 * CompletableDeferred settles the race between the response and that timer. If the response wins,
 * this view shows the result. If the timer wins, the view closes and the result is reposted
 * through ActivityNotifier as a new request carrying acceptResult, which bindView shows straight
 * away.
 */
package com.sellerex.id.ui.notification

import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.shadow.addDropShadow
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.ui.cache.setImage
import com.sellerex.id.ui.cache.setText
import com.sellerex.id.ui.cache.setTextKey
import com.sellerex.id.ui.cache.setTimestamp
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.SupercellIdFormatter
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setPressFeedback
import com.sellerex.id.util.subscribeUiWith
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.android.synthetic.main.dialog_notification_friend_request_received.view.*
import kotlinx.coroutines.CompletableDeferred

internal class FriendRequestNotification(private val dialog: NotificationDialog, private val request: IdNotification.VisibleNotification.FriendRequestCreated) : NotificationDialog.NotificationView(request) {
    var accepting = false
    /**
     * Uses the request's name, else the short code of its scid, else an empty string, so the
     * message always has a player value.
     */
    private val playerName = request.name ?: SupercellIdFormatter.toShortCode(request.scid) ?: ""

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_friend_request_received, parent, false)
    }

    override fun bindView(view: View) {
        view.apply {
            dialogContainer.addDropShadow()
            gameIconView.setImage("AppIcon_${SupercellId.sharedServices.config.game}.png")
            logoImageView.setImage("AccountIconBig.png")
            messageTextView.applyFont(R.font.supercell_text_android_md)
            // The player name goes into the localized message under the placeholder key player, in
            // bold and black.
            messageTextView.setText("ingame_friend_request_received_notification_message", "player" to SpannableStringBuilder().appendText(playerName, CustomTypefaceSpan(ResourcesCompat.getFont(context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
            // textDirection exists only from API 17, so older devices keep the default direction.
            if (Build.VERSION.SDK_INT >= 17)
                messageTextView.textDirection =
                        if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            timestampTextView.applyFont(R.font.supercell_text_android_md)
            timestampTextView.setTimestamp(request.issuedAt)
            rejectButton.applyFont(R.font.supercell_text_android_bd)
            rejectButton.setTextKey("ingame_friend_request_received_notification_reject_btn")

            rejectButton.setPressFeedback(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            rejectButton.setOnClickListener {
                // Both buttons are disabled before any call, so a second tap cannot send a second
                // reject or accept.
                rejectButton.isEnabled = false
                acceptButton.isEnabled = false
                SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Decline")

                // The rejection is fire-and-forget: the view starts closing at once and the call's
                // result is not observed.
                dialog.animateOut(this@FriendRequestNotification)
                SupercellId.sharedServices.socialApi.rejectFriendRequest(request.scid)
            }

            acceptButton.applyFont(R.font.supercell_text_android_bd)
            acceptButton.setTextKey("ingame_friend_request_received_notification_accept_btn")
            acceptButton.setPressFeedback(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            acceptButton.setOnClickListener {
                rejectButton.isEnabled = false
                acceptButton.isEnabled = false
                SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Accept")
                accepting = true
                // Held weakly so the delayed timer does not keep a dismissed notification alive.
                val ownerRef = WeakReference(this@FriendRequestNotification)
                // Only the first completion succeeds and any later one returns false. Completing
                // with a CancellationException also makes isCancelled true, which the activity
                // subscriber checks. If view is null, no timer is posted and only the response can
                // complete this.
                val deadline = CompletableDeferred<Boolean>()
                // Stop waiting after a second: the notification closes and the result is delivered through the activity instead.
                this@FriendRequestNotification.view?.postDelayed({
                    // True only if no response arrived within the 1000 ms, and only then does the
                    // timer close the notification.
                    if (deadline.completeExceptionally(CancellationException())) {
                        ownerRef.get()?.let {
                            it.dialog.animateOut(it)
                        }
                    }
                }, 1000)
                // Two subscribers share this promise. For example, a response at 400 ms completes
                // the deadline and shows the result here, and the activity subscriber stays
                // silent. A response at 1500 ms finds the deadline already cancelled, so the
                // result goes back as a new notification.
                val promise = SupercellId.sharedServices.friends.acceptFriendRequest(request.scid)
                promise.subscribeUiWith(this@FriendRequestNotification, { owner, profile ->
                    if (deadline.complete(true)) {
                        owner.view?.let { currentView -> owner.showState(currentView, Either.Left(profile)) }
                    }
                }, { owner, error ->
                    if (deadline.complete(false)) {
                        owner.view?.let { currentView -> owner.showState(currentView, Either.Right(error)) }
                    }
                })
                // Subscribed against the activity rather than this notification, so the result can
                // still be delivered after this view has closed.
                promise.subscribeUiWith(dialog.activity, { activity, profile ->
                    if (deadline.isCancelled)
                        ActivityNotifier.postToActivity(activity, request.withAcceptResult(Either.Left(profile)))
                }, { activity, error ->
                    if (deadline.isCancelled)
                        ActivityNotifier.postToActivity(activity, request.withAcceptResult(Either.Right(error)))
                })
            }

            okButton.applyFont(R.font.supercell_text_android_bd)
            okButton.setTextKey("ingame_friend_request_received_notification_ok_btn")
            okButton.setPressFeedback(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            okButton.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Okay")
                dialog.animateOut(this@FriendRequestNotification)
            }
            // Set only on a request reposted after the one-second deadline, so the new view skips
            // the buttons and goes straight to the result state.
            request.acceptResult?.let {
                showState(this, it)
            }
        }
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "show")
    }

    /**
     * Tapping the body closes the notification and opens the sender's friend profile.
     */
    override fun onTapped() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Player Profile")
        dialog.animateOut(this)
        SupercellId.present(dialog.activity, PresentationInfo.FriendInfo(request.scid, request.name, request.avatarImage))
    }

    /**
     * Shows either the accepted message or a normalized error, whose button text falls back to
     * api_error_generic_btn, then leaves only the ok button.
     */
    private fun showState(view: View, result: Either<IdPublicProfile, Exception>) {
        if (result is Either.Left) {
            view.messageTextView.setText("ingame_friend_request_received_notification_message_accepted", "player" to SpannableStringBuilder().appendText(playerName, CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
        } else if (result is Either.Right) {
            val error = NormalizedError.from(result.right)
            view.messageTextView.setTextKey(error.text)
            view.okButton.setTextKey(error.button ?: "api_error_generic_btn")
        }
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift.
        view.rejectButton.visibility = View.INVISIBLE
        view.acceptButton.visibility = View.INVISIBLE
        view.okButton.visibility = View.VISIBLE
        // Weak, so a discarded notification can be collected before the 3000 ms auto-close runs.
        // Tapping ok can close it sooner.
        val ownerRef = WeakReference(this)
        view.postDelayed({
            ownerRef.get()?.let {
                it.dialog.animateOut(it)
            }
        }, 3000)
    }
}
