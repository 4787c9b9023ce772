/*
 * Login page where the user enters the PIN sent to their email or phone. OK disables both buttons
 * and submits the PIN to the validate endpoint, keyed by email if one is set and otherwise by
 * phone. On success the PIN, the bound flag and the connected system are stored on the parent
 * flow, the pending login is cleared and the flow advances; on failure ShowValidationErrorAction
 * reports the error. From view creation until view destruction the fragment is registered as a
 * dismiss listener with the main activity, so closing an error dialog re-enables the buttons.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.IdLoginValidateResponseCtorRef
import com.sellerex.id.api.LoginValidateResponseDataRef
import com.sellerex.id.model.IdLoginValidateResponse
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.EmailFormatter
import com.sellerex.id.util.PhoneNumberUtils
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import com.sellerex.id.view.PinEntryView

import kotlinx.android.synthetic.main.fragment_login_enter_pin_page.*
import kotlinx.android.synthetic.main.fragment_login_enter_pin_page.view.*
import kotlinx.coroutines.CompletableDeferred

internal class PinEntryFragment : BaseLoginFragment(), DismissListener {
    companion object {
        private fun submitPin(fragment: PinEntryFragment) {
            val email = fragment.email
            val phone = fragment.phone
            val pin = fragment.pinEditText.text.toString()

            // An incomplete PIN stops here with the invalid_pin message, and no request is sent.
            if (!fragment.pinEditText.isComplete) {
                fragment.toMainActivity()?.showErrorMessage("invalid_pin")
                return
            }

            // Email wins over phone when both are set. The post result is passed through
            // LoginValidateResponseDataRef and then through IdLoginValidateResponseCtorRef.
            var call =
                if (email != null) {
                    SupercellId.sharedServices.authApi.post("/api/account/login.validate",
                        mapOf("email" to email, "pin" to pin)).then(LoginValidateResponseDataRef(SupercellId.sharedServices.authApi)).then(
                        IdLoginValidateResponseCtorRef)
                } else if (phone != null) {
                    SupercellId.sharedServices.authApi.post("/api/account/login.validate",
                        mapOf("phone" to phone, "pin" to pin)).then(LoginValidateResponseDataRef(SupercellId.sharedServices.authApi)).then(
                        IdLoginValidateResponseCtorRef)
                } else {
                    // Neither an email nor a phone number is set
                    CompletableDeferred<IdLoginValidateResponse>(null).also { it.completeExceptionally(ApiError("generic")) }
                }

            // The PIN is written to the flow only after validation succeeds. All flow values are
            // set before showNextPage, so the next page can read them.
            call.subscribeUiWith(fragment, ({ pinFragment, response ->
                pinFragment.loginFlowFragment?.pin = pin
                pinFragment.loginFlowFragment?.bound = response.isBound
                pinFragment.loginFlowFragment?.connectedSystem = response.system
                SupercellId.clearPendingLogin()
                pinFragment.loginFlowFragment?.showNextPage()
            }),
                ShowValidationErrorAction
            )
        }

    }

    /**
     * requireView throws when the fragment has no view, so this getter only works while the view
     * exists.
     */
    private val pinEditText: PinEntryView
        get() = requireView().pinEditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_login_enter_pin_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with removeListener in onDestroyView, so the activity stops calling back into a
        // fragment that has lost its view.
        toMainActivity()?.addListener(this)
        updateSubtitles()

        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            SupercellId.clearPendingLogin()

            toMainActivity()?.handleBack()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            submitPin(this)
        }

        // OK is dimmed, not disabled, so it stays clickable; an incomplete PIN is then caught in
        // submitPin.
        okButton.setDimmed(!pinEditText.isComplete)
        pinEditText.setOnPinChangedListener { pinEditText, _ ->
            okButton.setDimmed(!pinEditText.isComplete)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        toMainActivity()?.removeListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Every resume tries to fill the PIN from the clipboard, and the ?. calls skip this when
        // there is no view.
        view?.pinEditText?.pasteFromClipboard()
    }

    override fun onDismissFocus() {
        updateSubtitles()
        view?.pinEditText?.setPin("")
    }

    /**
     * Both branches write the same subtitle view. When email and phone are both set, the phone
     * text is the one left showing.
     */
    private fun updateSubtitles() {
        email?.let { email ->
            view?.subtitleTextView?.let {
                TextLocalizer.setTextWithTemplateArgs(it, "log_in_pin_description",
                    "email address" to SpannableStringBuilder().appendText(EmailFormatter.format(
                        email), ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                )
            }
        }

        phone?.let { phone ->
            view?.subtitleTextView?.let {
                TextLocalizer.setTextWithTemplateArgs(it, "log_in_pin_description_phone",
                    "phone number" to SpannableStringBuilder().appendText(PhoneNumberUtils.formatForDisplay(phone),
                        ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                )
            }
        }
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 2")
    }

    /**
     * Reverses the disabling done by the OK and cancel handlers once an error dialog is dismissed,
     * so the user can try again.
     */
    override fun onDismissed(dialog: ErrorDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
