/*
 * Onboarding page where the user enters a profile name before the flow moves on. A text watcher
 * keeps the continue button dimmed while the trimmed text fails validation. A click validates
 * again, then saves the name through the profile service and advances the flow. The fragment
 * registers itself as a dismiss listener on the main activity, so closing the error dialog
 * re-enables the button after a failed save.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Onboarding page for choosing the profile name. The game account's nickname, once the server has
 * accepted it, is offered in the empty field.
 */
internal class NicknamePageFragment : OnboardingBaseFragment(), DismissListener {

    /**
     * Looked up on every access. Before the view exists or after it is destroyed this is null, and
     * the calls that use it do nothing.
     */
    private val nicknameField: EditText?
        get() = view?.findViewById(R.id.nickname_edit_text)
    private val continueButton: WidthAdjustingMultilineButton?
        get() = view?.findViewById(R.id.nickname_continue_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_nickname_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView, so the listener lives exactly as long as
        // the view.
        toMainActivity()?.addListener(this)

        nicknameField?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateContinueButton()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Run once here so the button matches the field's starting text, including text restored
        // by the system, before any edit happens.
        updateContinueButton()

        // A nickname the server refused is simply not offered.
        flowFragment?.profileDeferred?.subscribeUiWith(this, { fragment, name ->
            fragment.nicknameField?.takeIf { it.text.isEmpty() }?.setText(name)
        }, { _, _ -> })

        continueButton?.setOnClickListener { saveName() }
    }

    override fun onDestroyView() {
        toMainActivity()?.removeListener(this)
        super.onDestroyView()
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Nickname")
    }

    override fun onDismissed(dialog: ErrorDialogFragment) {
        continueButton?.isEnabled = true
    }

    /**
     * The button is dimmed rather than disabled, so it still takes clicks and saveName can explain
     * why the name is refused.
     */
    private fun updateContinueButton() {
        val name = nicknameField?.text?.toString()?.trim().orEmpty()
        continueButton?.setDimmed(ProfileUtils.validateProfileName(name) != null)
    }

    private fun saveName() {
        // Trimmed exactly as in updateContinueButton, so both check the same string; for example,
        // "  Ann " is checked and saved as "Ann".
        val name = nicknameField?.text?.toString()?.trim().orEmpty()
        SupercellId.sharedServices.analytics.trackEvent("Onboarding Nickname", "click", "Continue")
        // A non-null result is the validation error. It is shown, and the method returns before
        // the button is disabled, so the user can correct the name and try again.
        ProfileUtils.validateProfileName(name)?.let {
            toMainActivity()?.showError(it)
            return
        }
        // Disabled until the name is saved or its error dialog is closed.
        continueButton?.isEnabled = false
        // On failure the button stays disabled until the error dialog is closed and onDismissed
        // runs. On success the flow moves to its next page.
        SupercellId.sharedServices.profile.updateProfile(name = name)
            .subscribeUiWith(this, { fragment, _ ->
                fragment.flowFragment?.showNextPage()
            }, { fragment, e ->
                fragment.toMainActivity()?.showError(e)
            })
    }
}
