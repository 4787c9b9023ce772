/*
 * First login step, where the user enters an email. validateEmail runs at setup and through
 * onEmailChanged. It caches the trimmed text and its validity, shows or hides the check icon and
 * dims the OK button. submitEmail reads those cached values to show an error or call the auth API
 * login; success stores the email and remember choice and advances the flow. The fragment is
 * registered as a dismiss listener from view creation until view destruction, so closing an error
 * dialog re-enables its buttons.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.util.EmailFormatter
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal open class LoginEnterEmailFragment : BaseLoginFragment(), DismissListener {

    companion object {
        /**
         * This extension lets code outside the class trigger the private validateEmail.
         */
        internal fun LoginEnterEmailFragment.onEmailChanged() = validateEmail()

        /**
         * Empty text is checked before format, so an empty field reports missing data rather than
         * an invalid address. The remember flag is read from the checkbox at submit time and bound
         * into the success action.
         */
        internal fun LoginEnterEmailFragment.submitEmail() = when {
            enteredEmail.isEmpty() -> UiUtils.toMainActivity(this)?.showErrorMessage("missing_required_data")
            !emailValid -> UiUtils.toMainActivity(this)?.showErrorMessage("invalid_email_address")
            else -> SupercellId.sharedServices.authApi.login(email = enteredEmail, phone = null).subscribeUiWith(
                target = this,
                onSuccess = RememberEmailLoginAction(
                    enteredEmail,
                    requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked
                ),
                onFailure = ShowEmailErrorAction
            )
        }
    }

    /**
     * submitEmail reads these two fields, so they are only as current as the last validateEmail
     * call.
     */
    private var emailValid: Boolean = false
    private var enteredEmail: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtils.toMainActivity(this)?.addListener(this)

        requireView().run {

            findViewById<EditText>(R.id.emailEditText).run {
                setText(email)
                // Validating right after setText fills the cached fields and the icon state for a
                // prefilled email before any edit.
                validateEmail()
                addTextChangedListener(EmailTextWatcher(this@LoginEnterEmailFragment))
                onFocusChangeListener = EmailFocusChangeListener(this@LoginEnterEmailFragment)
            }

            findViewById<LinearLayout>(R.id.rememberCheckBoxRow)
                .setOnClickListener(RememberRowClickListener(this@LoginEnterEmailFragment))

            findViewById<ImageButton>(R.id.rememberInfoButton)
                .setOnClickListener(RememberInfoClickListener(this@LoginEnterEmailFragment))


            findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)
                .setOnClickListener(CancelEmailClickListener(this@LoginEnterEmailFragment))

            findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
                .setOnClickListener(NextEmailClickListener(this@LoginEnterEmailFragment))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener stops onDismissed from calling requireView after the view is gone,
        // where it would throw.
        UiUtils.toMainActivity(this)?.removeListener(this)
    }

    override fun onPageShown() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 1")

        // When remember me is on and the box is unchecked, it is ticked after 500 ms. The
        // runnable skips the tick if the view is gone.
        if (rememberMe) {
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).takeIf { !it.isChecked }?.run {
                postDelayed(ShowRememberCheckboxRunnable(this@LoginEnterEmailFragment), 500L)
            }
        }
    }

    private fun validateEmail() {
        requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim().let {
            enteredEmail = it
            emailValid = EmailFormatter.isValid(it)
        }

        // The pop-in only plays when a hidden icon becomes valid: it scales from 0 to 1 over 300
        // ms. An icon that is already visible simply stays shown.
        requireView().findViewById<ImageView>(R.id.validImageView).run {
            if (visibility == View.GONE && emailValid) {
                scaleX = 0f
                scaleY = 0f
                animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(Interpolators.mildOvershoot).start()
            }

            visibility = if (emailValid) View.VISIBLE else View.GONE
        }

        // This only dims the button and leaves isEnabled unchanged.
        ViewUtils.setDimmed(requireView().findViewById(R.id.okButton), !emailValid)
    }

    /**
     * Restores both buttons when an error dialog closes, so the user can retry or cancel.
     */
    override fun onDismissed(dialog: ErrorDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
