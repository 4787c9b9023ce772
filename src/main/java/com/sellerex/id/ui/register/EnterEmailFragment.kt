/*
 * Collects an email address typed twice during registration, checks it live, and on submit asks
 * the auth API to create an account before moving the registration flow on. onViewCreated restores
 * savedEmail and savedAcceptMarketing, then hooks both fields to updateValidation.
 * updateValidation refreshes the email, emailValid and emailsMatch fields, which onSubmit later
 * reads. Both buttons are disabled on each tap and re-enabled in onDismissed, which the main
 * activity calls because the fragment registers itself there as a listener until onDestroyView.
 * The terms and privacy texts become tappable links once their localized URLs are delivered.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.EmailFormatter
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

internal open class EnterEmailFragment : RegisterPageFragment(), DismissListener {
    /**
     * Trimmed text of the first field as of the last updateValidation call; onSubmit submits this
     * value, not the live field text.
     */
    private var email = ""

    private var emailValid = false
    private var emailsMatch = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration is undone in onDestroyView; while registered, closing an error dialog
        // re-enables the buttons through onDismissed.
        toMainActivity()?.addListener(this)

        view.findViewById<EditText>(R.id.emailEditText).setText(savedEmail)

        // The restored text is set before any watcher is attached, so this explicit call is what
        // brings the fields, icons and OK dimming in line with it.
        updateValidation()

        view.findViewById<EditText>(R.id.emailEditText).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateValidation()
                }
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // no-op
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // no-op
                }
            }
        )

        view.findViewById<EditText>(R.id.emailEditText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val scrollView = view.findViewById<ScrollView>(R.id.registerEnterEmailScrollView)
                ViewUtils.smoothScrollKeepingVisible(scrollView, v)
            } else {
                // Posted so the call runs after the current focus change is dispatched, passing a
                // predicate that accepts EditText views.
                view.post {
                    registerFlowFragment?.onFieldFocusLost { it is EditText }
                }
            }
        }

        view.findViewById<EditText>(R.id.confirmEditText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val scrollView = view.findViewById<ScrollView>(R.id.registerEnterEmailScrollView)
                ViewUtils.smoothScrollKeepingVisible(scrollView, v)
            } else {
                view.post {
                    registerFlowFragment?.onFieldFocusLost { it is EditText }
                }
            }
        }

        view.findViewById<EditText>(R.id.confirmEditText).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateValidation()
                }
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // no-op
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // no-op
                }
            }
        )

        val checkBox = view.findViewById<Checkbox>(R.id.acceptMarketingCheckBox)
        checkBox.setChecked(savedAcceptMarketing)
        // The whole row toggles the checkbox, not just the box itself.
        view.findViewById<LinearLayout>(R.id.acceptMarketingCheckBoxRow).setOnClickListener {
            view.findViewById<Checkbox>(R.id.acceptMarketingCheckBox).toggle()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Disabling both buttons first blocks a second tap while cancel clears the pending
            // registration and navigates back.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingRegistration()
            toMainActivity()?.handleBack()
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // The buttons stay disabled until onDismissed runs after an error dialog closes, or
            // until the flow proceeds.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            onSubmit()
        }

        val termsTextView = view.findViewById<TextView>(R.id.termsTextView)
        // Without LinkMovementMethod the URLSpan set below would not respond to taps.
        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        termsTextView.linksClickable = true

        val privacyTextView = view.findViewById<TextView>(R.id.privacyTextView)
        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.linksClickable = true

        // The localized URLs may arrive after the view is destroyed; the weak reference and the null
        // view check skip the update then.
        val weakSelf = WeakReference(this)
        // Each callback rebuilds the localized text with the URL applied as a URLSpan.
        SupercellId.sharedServices.localAssetManager.observeLocalizedString("register_terms_url") { url: String ->
            weakSelf.get()?.view?.findViewById<TextView>(R.id.termsTextView)?.let { termsTextView ->
                TextLocalizer.setTextWithSpan(termsTextView, "register_terms_text", URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        SupercellId.sharedServices.localAssetManager.observeLocalizedString("register_privacy_url") { url: String ->
            weakSelf.get()?.view?.findViewById<TextView>(R.id.privacyTextView)?.let { privacyTextView ->
                TextLocalizer.setTextWithSpan(privacyTextView, "register_privacy_text", URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        toMainActivity()?.removeListener(this)
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
    }

    /**
     * Runs after every edit of either field and once on view creation, recomputing all validation
     * state from the current field text.
     */
    private fun updateValidation() {
        email = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailValid = EmailFormatter.isValid(email)

        requireView().findViewById<ImageView>(R.id.validImageView).run {
            // Animates only on the change from hidden to valid, so typing more characters into an
            // already valid address does not replay the pop-in.
            if (this.visibility == View.GONE && emailValid) {
                this.scaleX = 0.0f
                this.scaleY = 0.0f
                this.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(Interpolators.mildOvershoot).start()
            }

            visibility = if (emailValid) View.VISIBLE else View.GONE
        }

        val confirmEmail = requireView().findViewById<EditText>(R.id.confirmEditText).text.toString().trim()
        emailsMatch = confirmEmail == email

        requireView().findViewById<ImageView>(R.id.confirmValidImageView).run {
            // The confirm icon needs both a valid first address and a match, so two identical
            // invalid entries show no check.
            if (this.visibility == View.GONE && emailValid && emailsMatch) {
                this.scaleX = 0.0f
                this.scaleY = 0.0f
                this.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(Interpolators.mildOvershoot).start()
            }

            visibility = if (emailValid && emailsMatch) View.VISIBLE else View.GONE
        }

        // OK is only dimmed, not disabled, so it can still be tapped and onSubmit reports which
        // check failed.
        ViewUtils.setDimmed(requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton), !emailValid || !emailsMatch)
    }

    override fun onDismissed(dialog: ErrorDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    private fun onSubmit() {
        // A local copy keeps the value used in the success callback fixed even if the field
        // changes while the request is pending.
        val emailToValidate = email

        // Checks run in this order: two empty fields count as matching, so they report missing
        // data rather than a mismatch.
        if (emailToValidate.isEmpty()) {
            toMainActivity()?.showErrorMessage("missing_required_data")
            return
        }

        if (!emailsMatch) {
            toMainActivity()?.showErrorMessage("email_addresses_do_not_match")
            return
        }

        if (!emailValid) {
            toMainActivity()?.showErrorMessage("invalid_email_address")
            return
        }

        val acceptsMarketing = requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).isChecked

        // Success records the pending registration and the marketing choice, saves the email for
        // this page, and advances the flow; failure shows the error, whose dialog later re-enables
        // the buttons.
        SupercellId.sharedServices.authApi.createAccount(
            emailToValidate,
            null,
            acceptsMarketing
        ).subscribeUiWith(
            this,
            { _, _ ->
                SupercellId.setPendingRegistrationWithEmail(emailToValidate, acceptsMarketing)
                SupercellId.sharedServices.analytics.trackEvent("Accept marketing", "Selection", if (acceptsMarketing) "true" else "false")

                // Stored so the field is refilled with this address if the page is created again.
                savedEmail = emailToValidate

                registerFlowFragment?.proceed()
            },
            { _, e ->
                toMainActivity()?.showError(e)
            }
        )
    }
}
