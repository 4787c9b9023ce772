/*
 * First login page: cancel is handled by CancelLoginActivityListener and OK by
 * FlowNextClickListener, both given this fragment. Showing the page records an analytics view.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.SupercellId

import kotlinx.android.synthetic.main.fragment_login_intro_page.*

internal class IntroFragment : BaseLoginFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_login_intro_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listeners are attached here because the synthetic button references need the
        // inflated view.
        cancelButton.setOnClickListener(CancelLoginActivityListener(this))
        okButton.setOnClickListener(FlowNextClickListener(this))
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step Intro")
    }
}
