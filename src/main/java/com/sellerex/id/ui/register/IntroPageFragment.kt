/*
 * Shows the opening page of registration with cancel and continue buttons. Either button first
 * disables both so that repeated taps cannot act twice. Cancel then clears the pending
 * registration and goes back through the main activity, while continue asks the enclosing register
 * flow to show its next page. trackScreen reports the start step to analytics.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.toMainActivity
import kotlinx.android.synthetic.main.fragment_register_intro_page.*

internal class IntroPageFragment : RegisterPageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingRegistration()
            toMainActivity()?.handleBack()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            registerFlowFragment?.showNextPage()
        }
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step Start")
    }
}
