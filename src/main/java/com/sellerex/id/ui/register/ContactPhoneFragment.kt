/*
 * Collects a phone number for registration: the user picks a region through a dialog and types a
 * number, which is parsed against that region and checked as it is typed and again on submit. A
 * valid number in a supported SMS region is sent in E.164 form to create the account; on success
 * the flow fragment gets the number and moves on. The region field is shared by the parsing, the
 * region button and the validation, and it is saved across restores.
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
import android.widget.TextView
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.RegionListDialogFragment
import com.sellerex.id.ui.cache.TextLocalizer
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.PhoneNumberUtils
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_register_enter_phone_page.*

/**
 * The phone tab of the contact details page: a region and a number, sent in E.164 form to create
 * the account. The region list dialog hands the chosen region back through onRegionSelected.
 */
internal class ContactPhoneFragment : RegisterPageFragment(), DismissListener,
        RegionListDialogFragment.RegionSelectionListener {

    // The chosen region code. It is null only when no source in onViewCreated yields one; numbers
    // are then parsed with ZZ and the button shows a bare plus.
    private var region: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_phone_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView; being a listener is what lets onDismissed
        // turn the buttons back on after an error dialog.
        toMainActivity()?.addListener(this)

        // A pending number keeps its own region; else the SIM's, else the first SMS region.
        region = savedInstanceState?.getString("region")
                ?: phone?.let { PhoneNumberUtils.getRegionCode(PhoneNumberUtils.parsePhoneNumber(it, "ZZ")) }
                ?: simRegion()
                ?: PhoneNumberUtils.getSmsRegions().firstOrNull()
        // Only on a fresh start, so that after a restore the stored number does not overwrite what
        // the user had typed.
        if (savedInstanceState == null) {
            phone?.let { phoneEditText.setText(PhoneNumberUtils.formatInternational(PhoneNumberUtils.parsePhoneNumber(it, "ZZ"))) }
        }
        // Runs after region is set, so the button label and the validity mark match it from the
        // start.
        updateRegion()

        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateValidation()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Posted, so the flow fragment clears focus after the focus change has finished; the
        // filter limits this to EditText views.
        phoneEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) view.post { registerFlowFragment?.onFieldFocusLost { it is EditText } }
        }

        regionButton.setOnClickListener {
            val root = requireActivity().window.decorView
            // The dialog gets the SIM region, the current region (empty when there is none) and
            // the window size. The choice comes back through onRegionSelected.
            RegionListDialogFragment.newInstance(simRegion(), region ?: "", root.width, root.height)
                    .show(childFragmentManager, "regionList")
        }

        cancelButton.setOnClickListener {
            // Both buttons are disabled at once so a second tap cannot submit or cancel twice;
            // onDismissed enables them again after an error.
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingRegistration()
            toMainActivity()?.handleBack()
        }
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            onSubmit()
        }

        // The localized URL arrives through a callback that may come later. The fragment is held
        // weakly, and a callback that comes after the view is gone finds no view and does nothing.
        val weakSelf = WeakReference(this)
        listOf(R.id.termsTextView to "register_terms", R.id.privacyTextView to "register_privacy").forEach { (id, key) ->
            view.findViewById<TextView>(id).movementMethod = LinkMovementMethod.getInstance()
            SupercellId.sharedServices.localAssetManager.observeLocalizedString("${key}_url") { url ->
                weakSelf.get()?.view?.findViewById<TextView>(id)?.let {
                    // Each text gets one link span, for example register_terms_text linked to the
                    // value of register_terms_url.
                    TextLocalizer.setTextWithSpan(it, "${key}_text", URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        toMainActivity()?.removeListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onViewCreated reads this value before any other source, so a region picked in the dialog
        // outlasts a restore.
        outState.putString("region", region)
        super.onSaveInstanceState(outState)
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
    }

    // Called by the region dialog. The new region re-parses the typed number, so the validity mark
    // can change without any typing.
    override fun onRegionSelected(region: String) {
        this.region = region
        updateRegion()
    }

    // Any error dialog that is dismissed enables both buttons again; the ?. calls skip the buttons
    // once the view is gone.
    override fun onDismissed(dialog: ErrorDialogFragment) {
        okButton?.isEnabled = true
        cancelButton?.isEnabled = true
    }

    private fun simRegion(): String? = PhoneNumberUtils.getSimRegionCode(context)

    private fun updateRegion() {
        val region = region
        // For example, region US shows "US +1", and with no region only "+" is shown.
        regionButton.text = if (region == null) "+" else "$region +${PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)}"
        updateValidation()
    }

    // The trimmed text is parsed against the chosen region, or ZZ without one. The result may be
    // null; isValidPhoneNumber and onSubmit both take it as it is.
    private fun parsedNumber() =
            PhoneNumberUtils.parsePhoneNumber(phoneEditText.text.toString().trim(), region ?: "ZZ")

    private fun updateValidation() {
        val valid = PhoneNumberUtils.isValidPhoneNumber(parsedNumber())
        validImageView.visibility = if (valid) View.VISIBLE else View.GONE
        // Only dimmed: a tap still reaches onSubmit, which names the fault.
        okButton.setDimmed(!valid)
    }

    private fun onSubmit() {
        val number = parsedNumber()
        // The checks run in order, so the message names the first fault: blank text, then a number
        // that is unparsable or invalid, then a region without SMS. The buttons stay disabled from
        // the tap on, and onDismissed is what enables them.
        when {
            phoneEditText.text.isBlank() -> toMainActivity()?.showErrorMessage("missing_required_data")
            number == null || !PhoneNumberUtils.isValidPhoneNumber(number) ->
                toMainActivity()?.showErrorMessage("invalid_phone_number")
            !PhoneNumberUtils.isInSmsRegions(number) -> toMainActivity()?.showErrorMessage("unsupported_phone_number_region")
            else -> {
                val phoneNumber = PhoneNumberUtils.formatE164(number)
                // On success the pending registration is stored before the flow moves on, and the
                // flow's email is cleared so that only the phone counts as the contact. The
                // callbacks get the fragment as an argument instead of capturing it.
                SupercellId.sharedServices.authApi.createAccount(null, phoneNumber, false).subscribeUiWith(this, { fragment, _ ->
                    SupercellId.setPendingRegistrationWithPhone(phoneNumber)
                    fragment.registerFlowFragment?.let {
                        it.email = null
                        it.phone = phoneNumber
                        it.proceed()
                    }
                }, { fragment, e ->
                    fragment.toMainActivity()?.showError(e)
                })
            }
        }
    }
}
