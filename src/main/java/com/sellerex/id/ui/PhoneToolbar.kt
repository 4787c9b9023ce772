/*
 * Toolbar fragment that inflates the light back-button layout. backButton looks the button up in
 * the current view on each access, so it is null before the view exists and after it is destroyed.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

/**
 * Navigation bar with back and close buttons. Back goes to the previous entry unless a subclass
 * overrides onBackClicked.
 */
open class PhoneToolbar : NavigationFragment() {
    override val backButton: View?
        get() = view?.findViewById<ImageButton>(R.id.navigation_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_back_light, container, false)
    }
}
