/*
 * Collects the PIN for a pending registration and confirms it against the account API, using the
 * email address the flow holds or, failing that, the phone number. On success, submitPin passes
 * the returned bind token and scid to bindAccount, which binds the account and moves the register
 * flow on. Both requests report back through subscribeUiWith with this fragment as the target. The
 * buttons are disabled while a request runs and are re-enabled in onDismissed, which works because
 * the fragment registers as a dismiss listener in onViewCreated and unregisters in onDestroyView.
 */
package com.sellerex.id.ui.register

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
import com.sellerex.id.api.ResponseDataRef
import com.sellerex.id.api.SessionModelCtorRef
import com.sellerex.id.model.ScidBinding
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.cache.setLocalizedText
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.EmailFormatter
import com.sellerex.id.util.PhoneNumberUtils
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.then
import kotlinx.android.synthetic.main.fragment_register_enter_pin_page.*
import kotlinx.coroutines.CompletableDeferred

internal class EnterPinFragment : RegisterPageFragment(), DismissListener {

    companion object {
        /**
         * Takes the fragment as a parameter instead of capturing it. An incomplete PIN shows
         * "invalid_pin" and returns before any request is sent.
         */
        internal fun submitPin(instance: EnterPinFragment) {
            val email = instance.savedEmail
            val phone = instance.phone

            val pinEntryView = instance.pinEditText
            val pin = pinEntryView.text.toString()

            if (!pinEntryView.isComplete) {
                instance.toMainActivity()?.showErrorMessage("invalid_pin")
                return
            }

            instance.apply {
                val accountApi = SupercellId.sharedServices.authApi

                // Email takes precedence. If both an email and a phone are stored, only {"email",
                // "pin"} is posted and the phone is ignored.
                val pinConfirmation = if (email != null) {
                    accountApi.post("/api/account/create.confirm", mapOf("email" to email, "pin" to pin))
                        .then(ResponseDataRef(accountApi)).then(
                            SessionModelCtorRef
                        )
                } else if (phone != null) {
                    accountApi.post("/api/account/create.confirm", mapOf("phone" to phone, "pin" to pin))
                        .then(ResponseDataRef(accountApi)).then(
                            SessionModelCtorRef
                        )
                } else {
                    // Neither an email address nor a phone number is known
                    CompletableDeferred<ScidBinding.BoundScid>().apply {
                        completeExceptionally(ApiError("generic"))
                    }
                }

                // The callbacks run inside apply, so this and toMainActivity refer to the instance
                // that was passed in.
                pinConfirmation.subscribeUiWith(instance,
                    onSuccess = { _, data: ScidBinding.BoundScid ->
                        bindAccount(this, data.bindToken, data.scid)
                    },
                    onFailure = { _, e ->
                        toMainActivity()?.showError(e)
                    })
            }
        }

        /**
         * Both stored contacts go along with the tokens, whichever one was used to confirm, and
         * the remote profile is requested as part of the bind.
         */
        private fun bindAccount(instance: EnterPinFragment, bindToken: String, scid: String) {
            val pendingBinding = SupercellId.bindAccount(
                token = bindToken,
                scidToken = scid,
                email = instance.savedEmail,
                phone = instance.phone,
                loadRemoteProfile = true
            )

            // On success the pending registration is cleared and the shared services are refreshed
            // before sharedServices is read again, so the profile fetch goes through the updated
            // services. Only after that is the next page shown.
            pendingBinding.subscribeUiWith(
                target = instance,
                onSuccess = { fragment, _ ->
                    SupercellId.clearPendingRegistration()
                    SupercellId.updateSharedServices()
                    SupercellId.sharedServices.profile.fetchProfile()
                    fragment.registerFlowFragment?.showNextPage()
                },
                onFailure = { fragment, e ->
                    fragment.toMainActivity()?.showError(e)
                })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toMainActivity()?.addListener(this@EnterPinFragment)

        updateSubtitles()

        // Both buttons are disabled first so that repeated taps cannot start a second action.
        // Cancel then drops the pending registration before navigating back.
        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingRegistration()
            toMainActivity()?.handleBack()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            submitPin(this)
        }

        // Completeness only dims the OK button; it does not disable it. A tap with an incomplete
        // PIN is caught by the check in submitPin.
        okButton.setDimmed(!pinEditText.isComplete)
        pinEditText.setOnPinChangedListener { pinView, _ ->
            okButton.setDimmed(!pinView.isComplete)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        toMainActivity()?.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Each time the fragment resumes, it tries to paste a PIN from the clipboard. The safe
        // call covers the case where the view is gone.
        pinEditText?.pasteFromClipboard()
    }

    /**
     * Refreshes the subtitle and clears any entered PIN.
     */
    override fun onDismissFocus() {
        updateSubtitles()
        pinEditText?.setPin("")
    }

    /**
     * The only place in this class where the buttons are turned back on after a request has
     * disabled them.
     */
    override fun onDismissed(dialog: ErrorDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 2")
    }

    /**
     * The contact is formatted, coloured green and inserted into a localized template under the
     * placeholder "email address" or "phone number". When both contacts are stored, the phone text
     * is set second and replaces the email text.
     */
    private fun updateSubtitles() {
        val email = this.savedEmail

        if (email != null) {
            subtitleTextView?.let { textView ->
                textView.setLocalizedText(
                    "register_pin_description",
                    "email address" to SpannableStringBuilder().appendText(
                        EmailFormatter.format(email),
                        ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                )
            }
        }

        val phone = this.phone

        if (phone != null) {
            subtitleTextView?.let { textView ->
                textView.setLocalizedText(
                    "register_pin_description_phone",
                    "phone number" to SpannableStringBuilder().appendText(
                        PhoneNumberUtils.formatForDisplay(phone),
                        ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                )
            }
        }
    }
}
