/*
 * Shows the third login step, which either asks the user to load a game for an already verified
 * account or to connect the current game account to the email or phone being confirmed. The
 * fragment reads login state such as isVerified, connectedSystem, email and phone from its base
 * class, and updateViews rebuilds the page from it. The button listeners hand off to the top-level
 * functions here: confirmLogin posts the PIN, and loadAccount and bindAccount finish with a token.
 * The fragment is registered with the main activity as a dismiss listener only while its view
 * exists, so closing an error dialog re-enables its buttons.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ConnectionParseRef
import com.sellerex.id.api.LoginConfirmResponseDataRef
import com.sellerex.id.model.ScidBinding
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.util.PhoneNumberUtils
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred

internal class LoginConfirmFragment : BaseLoginFragment(), DismissListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_confirm_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView, so the activity only calls back while this
        // view exists.
        UiUtils.toMainActivity(this)?.addListener(this)
        // Texts and visibility are set before the listeners are attached, so the page is complete
        // on first display.
        updateViews()
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setOnClickListener(CancelLoginFragmentListener(this))
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setOnClickListener(ConfirmLoginPageListener(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        UiUtils.toMainActivity(this)?.removeListener(this)
    }

    /**
     * Rebuilds the page from current state whenever dismiss focus comes back to this fragment.
     */
    override fun onDismissFocus() {
        updateViews()
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 3")
    }

    /**
     * Chooses between two layouts: verified shows the subtitle and hides the game account box and
     * info text, otherwise the reverse. Every lookup goes through view?, so a call with no view
     * does nothing.
     */
    private fun updateViews() {
        view?.findViewById<TextView>(R.id.subtitleTextView)?.visibility = if(isVerified) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.gameAccountContainer)?.visibility = if(isVerified) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.infoTextView)?.visibility = if(isVerified) View.GONE else View.VISIBLE
        
        if(isVerified) {
            view?.findViewById<ImageView>(R.id.illustrationImageView)?.let {
                TextLocalizer.setImage(it, "login_confirm_load_game_illustration.png")
            }
            
            view?.findViewById<TextView>(R.id.titleTextView)?.let {
                TextLocalizer.setText(it, "log_in_load_game_heading")
            }

            view?.findViewById<TextView>(R.id.subtitleTextView)?.let {
                TextLocalizer.setText(it, "log_in_load_game_description")
            }
            
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.let {
                TextLocalizer.setText(it, "log_in_load_game_btn_cancel")
            }
            
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.let {
                TextLocalizer.setText(it, "log_in_load_game_btn_confirm")
            }
        } else {
            // Without a connected system the configured game is used, and the same value names the
            // icon and the level text key, e.g. game "foo" gives "AppIcon_foo.png" and
            // "player_level_info_foo".
            val game = connectedSystem?.game ?: SupercellId.sharedServices.config.game

            view?.findViewById<ImageView>(R.id.illustrationImageView)?.let {
                TextLocalizer.setImage(it, "login_confirm_connect_game_illustration.png")
            }
            
            view?.findViewById<TextView>(R.id.titleTextView)?.let {
                TextLocalizer.setText(it, "log_in_connect_game_heading")
            }

            view?.findViewById<ImageView>(R.id.systemImageView)?.let {
                TextLocalizer.setImage(it, "AppIcon_$game.png")
            }
            view?.findViewById<TextView>(R.id.systemNameLabel)?.let {
                TextLocalizer.setText(it, SupercellId.sharedServices.config.gameLocalizedNameKey)
            }
            val username = connectedSystem?.username ?: SupercellId.sharedServices.config.gameAccountNickname
            view?.findViewById<TextView>(R.id.systemNicknameLabel)?.text = username
            // A blank nickname hides this label and also makes the level line below hide.
            view?.findViewById<TextView>(R.id.systemNicknameLabel)?.visibility = if (username.isBlank()) View.GONE else View.VISIBLE

            val progress = connectedSystem?.progress
            // Each progress value is keyed by its 1-based position, e.g. progress [12, 3] becomes
            // {"1": 12, "2": 3} for the localized level text.
            if (!username.isBlank() && progress != null) {
                // Level placeholders are numbered from 1
                val args = progress
                        .mapIndexed { index, value -> "${index + 1}" to value }
                        .toMap()
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.let {
                    TextLocalizer.setText(it, "player_level_info_$game", args)
                }
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
            } else {
                // Clears both the localizer binding and the raw text before hiding, so a level
                // from an earlier update does not remain.
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.let {
                    TextLocalizer.clear(it)
                }
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.text = null
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.GONE
                
            }

            // Email wins over phone; with neither, the label gets null and the info text still
            // uses the phone key because email is null.
            val label = email ?: phone?.let { phoneNumber -> PhoneNumberUtils.formatForDisplay(phoneNumber) }
            view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = label
            view?.findViewById<TextView>(R.id.infoTextView)?.let {
                TextLocalizer.setText(it, if(email != null) "log_in_connect_game_label" else "log_in_connect_game_label_phone")
            }
            
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.let {
                TextLocalizer.setText(it, "log_in_connect_game_btn_cancel")
            }
            
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.let {
                TextLocalizer.setText(it, "log_in_connect_game_btn_confirm")
            }
        }
    }

    /**
     * Re-enables both buttons after an error dialog closes so the user can retry or cancel;
     * requireView throws if the view is already gone.
     */
    override fun onDismissed(dialog: ErrorDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }
}

/**
 * Sends the PIN with email if present, otherwise phone; a missing PIN becomes an empty string.
 */
internal fun confirmLogin(fragment: LoginConfirmFragment) {
    val email = fragment.email
    val phone = fragment.phone
    val pin = fragment.loginFlowFragment?.pin.orEmpty()
    val accountApi = SupercellId.sharedServices.authApi
    val params = when {
        email != null -> mapOf("email" to email, "pin" to pin)
        phone != null -> mapOf("phone" to phone, "pin" to pin)

        else -> {
            // Neither email nor phone to confirm with: report a generic error
            val failed = CompletableDeferred<Nothing>()
            failed.completeExceptionally(ApiError("generic"))
            // Going through the same subscription as a real request means this case reaches the
            // same error action.
            failed.subscribeUiWith(fragment, HandleLoginResultAction, ShowErrorDialogAction)
            return
        }
    }
    // The response passes through LoginConfirmResponseDataRef and then ConnectionParseRef with the
    // ScidBinding factory before HandleLoginResultAction or ShowErrorDialogAction receives it.
    val promise = (accountApi.post("/api/account/login.confirm", params)
            then LoginConfirmResponseDataRef(accountApi) then ConnectionParseRef(ScidBinding.Factory))
    promise.subscribeUiWith(fragment, HandleLoginResultAction, ShowErrorDialogAction)
}

internal fun loadAccount(fragment: LoginConfirmFragment, token: String) {
    // The account is loaded before the UI is dismissed.
    SupercellId.loadAccount(fragment.email, fragment.phone, token, fragment.rememberMe)
    SupercellId.dismiss()
}

internal fun bindAccount(fragment: LoginConfirmFragment, token: String, scid: String) {
    // Success continues the flow; failure is shown through ShowFragmentErrorAction.
    SupercellId.bindAccount(token, scid, fragment.email, fragment.phone, fragment.rememberMe)
            .subscribeUiWith(fragment, ContinueFlowAction, ShowFragmentErrorAction)
}
