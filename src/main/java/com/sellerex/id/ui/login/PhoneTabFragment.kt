/*
 * Phone login tab. It keeps the chosen region and the last valid parsed number, and it checks the
 * number again whenever the text or the region changes. The region comes from saved state, the
 * known phone or the SIM, and the region list dialog reports a new choice through
 * onRegionSelected. OK disables both buttons and submits. A successful login request stores the
 * pending phone login and moves the flow on. Errors go to the main activity, and dismissing the
 * error dialog re-enables the buttons.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.doAfterTextChanged
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.RegionListDialogFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.BitmapHelper
import com.sellerex.id.util.PhoneNumberUtils
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollKeepingVisibleNested
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_login_phone_tab.*

/**
 * The phone tab of LoginContactDetailsFragment. The number is read in the region picked with the
 * region button, and only a valid number of an SMS region is sent to login.
 */
internal class PhoneTabFragment : BaseLoginFragment(), DismissListener, RegionListDialogFragment.RegionSelectionListener {

    // Reached through the parent tab host. It is null when the tab is not inside
    // LoginContactDetailsFragment.
    override val loginFlowFragment: LoginFlowFragment?
        get() = (parentFragment as? LoginContactDetailsFragment)?.loginFlowFragment

    // Region code the typed number is parsed in. It is empty until onCreate finds one.
    private var region = ""
    // Set only by validatePhone. It is null unless the text parses to a valid number of an SMS
    // region.
    private var validNumber: Phonenumber.PhoneNumber? = null

    // Saved state wins, so a region picked before the fragment was recreated is kept. If no lookup
    // finds a region, it stays empty.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A known number gives its own region; otherwise the SIM or device country is used.
        region = savedInstanceState?.getString("region")
            ?: PhoneNumberUtils.getRegionCode(phone?.let { PhoneNumberUtils.parsePhoneNumber(it, "ZZ") })
            ?: PhoneNumberUtils.getSimRegionCode(context) ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("region", region)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_login_phone_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView; onDismissed re-enables the buttons.
        toMainActivity()?.addListener(this)

        // The calling code is on the region button, so the field shows the number without it.
        if (savedInstanceState == null) {
            // This runs only on a fresh view. After recreation the field brings back its own text,
            // which this would otherwise overwrite.
            phone?.let { phoneEditText.setText(PhoneNumberUtils.formatInternational(PhoneNumberUtils.parsePhoneNumber(it, "ZZ"))) }
        }
        showRegion()
        // Runs once now, so the tick and the OK dimming match the starting text before any edit.
        validatePhone()
        phoneEditText.doAfterTextChanged { validatePhone() }
        // Scrolls the parent's contact details view so the focused field stays visible.
        phoneEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                (parentFragment as? LoginContactDetailsFragment)?.getContactDetailsScrollView()?.smoothScrollKeepingVisibleNested(v)
            }
        }

        regionButton.setOnClickListener {
            // The list is a child dialog, so onRegionSelected reaches this tab.
            val panel = requireActivity().findViewById<View>(R.id.panel)
            // Passes the SIM region, the current region and the panel's size to the dialog.
            RegionListDialogFragment.newInstance(PhoneNumberUtils.getSimRegionCode(context), region, panel.width, panel.height)
                .show(childFragmentManager, "regionList")
        }
        rememberCheckBoxRow.setOnClickListener(RememberRowClickListener(this))
        rememberInfoButton.setOnClickListener(RememberInfoClickListener(this))
        cancelButton.setOnClickListener(CancelEmailClickListener(this))
        // The buttons are disabled here and re-enabled only by onDismissed, so a second tap cannot
        // send a second login.
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            submitPhone()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated, so a destroyed view gets no dismiss callbacks.
        toMainActivity()?.removeListener(this)
    }

    // This only ever checks the box, animated and without notifying listeners. A false rememberMe
    // leaves the box as it is.
    override fun onPageShown() {
        if (rememberMe) {
            rememberCheckBox.setCheckedState(checked = true, animate = true, notify = false)
        }
    }

    // Called by the region dialog. The new region redraws the code and the flag and parses the
    // typed number again.
    override fun onRegionSelected(region: String) {
        this.region = region
        showRegion()
        validatePhone()
    }

    private fun showRegion() {
        // libphonenumber returns 0 for an unknown or empty region, so that case shows +0.
        regionCodeTextView.text = "+${PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)}"
        // The flag loads asynchronously. This copy lets the callback skip a flag whose region has
        // changed in the meantime, and isAdded skips it after the fragment is detached.
        val region = region
        SupercellId.sharedServices.localAssetManager.loadDrawable("regionFlags.png") { atlas, _ ->
            if (isAdded && region == this.region) {
                view?.findViewById<ImageView>(R.id.regionFlagImageView)
                    ?.setImageDrawable(BitmapHelper.getFlagDrawable(region, atlas, resources))
            }
        }
    }

    private fun validatePhone() {
        // A number that parses and is valid but lies outside the SMS regions still leaves
        // validNumber null, so there is no tick and OK stays dimmed.
        validNumber = PhoneNumberUtils.parsePhoneNumber(phoneEditText.text.toString(), region)
            ?.takeIf { PhoneNumberUtils.isValidPhoneNumber(it) && PhoneNumberUtils.isInSmsRegions(it) }
        validImageView.visibility = if (validNumber != null) View.VISIBLE else View.GONE
        okButton.setDimmed(validNumber == null)
    }

    /**
     * Like the email page: empty or invalid input is reported locally, and only a valid number
     * reaches login, in E.164 form.
     */
    private fun submitPhone() {
        val number = validNumber
        when {
            // Blank text is checked before invalid text, so an empty field gets the missing-data
            // message.
            phoneEditText.text.isBlank() -> toMainActivity()?.showErrorMessage("missing_required_data")
            number == null -> toMainActivity()?.showErrorMessage("invalid_phone_number")
            else -> {
                val phone = PhoneNumberUtils.formatE164(number)
                val remember = rememberCheckBox.isChecked
                // The checkbox value is read at submit time and stored only after the login
                // request succeeds.
                SupercellId.sharedServices.authApi.login(email = null, phone = phone).subscribeUiWith(this, { page, _ ->
                    SupercellId.setPendingLoginWithPhone(phone, remember)
                    SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection", if (remember) "true" else "false")
                    // The email is dropped, since the next pages send the email when one is set.
                    page.loginFlowFragment?.email = null
                    page.loginFlowFragment?.phone = phone
                    page.rememberMe = remember
                    page.loginFlowFragment?.showNextPage()
                }, { page, e -> page.toMainActivity()?.showError(e) })
            }
        }
    }

    // Any dismissed error dialog re-enables both buttons, including after a local input error.
    override fun onDismissed(dialog: ErrorDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
