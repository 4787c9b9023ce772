/*
 * Shows the last registration page, whose text names the contact the account was made with and
 * whose OK button leaves registration for the profile screens. The contact comes from the
 * savedEmail and phone values the page inherits, and it is read each time the page is shown. The
 * button is disabled on the first tap, so enterProfileState runs once.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.cache.setLocalizedText
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.EmailFormatter
import com.sellerex.id.util.PhoneNumberUtils
import kotlinx.android.synthetic.main.fragment_register_confirmation_page.*

/**
 * Last page of registration: the account exists and the game is bound to it. OK goes on to the
 * logged-in screens.
 */
internal class ConfirmationPageFragment : RegisterPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_confirmation_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        okButton.setOnClickListener {
            toMainActivity()?.let { activity ->
                okButton.isEnabled = false
                SupercellId.enterProfileState(activity)
            }
        }
    }

    // The contact is known only once the PIN page has passed, so the text is set when shown.
    override fun onPageShown() {
        super.onPageShown()
        // Email comes before phone, and with neither the text gets an empty contact. For example,
        // with no email and a phone set, the phone is formatted for display.
        val contact = savedEmail?.let { EmailFormatter.format(it) } ?: phone?.let { PhoneNumberUtils.formatForDisplay(it) } ?: ""
        descriptionTextView?.setLocalizedText("register_confirmation_description", "contact" to contact)
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step Done")
    }
}
