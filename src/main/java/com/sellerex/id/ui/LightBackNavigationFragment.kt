/*
 * Navigation bar with a back button and a close button, both found in the inflated light layout.
 * Both buttons are placed in fadeViews before super.onViewCreated is called, so the list is
 * already set when the base class's view setup runs.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import kotlinx.android.synthetic.main.fragment_navigation_back_light.*

open class LightBackNavigationFragment : AnimatedFragment() {
    final override val backButton: View?
        get() = navigation_back_button
    final override val closeButton: View?
        get() = navigation_close_button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_back_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fadeViews = listOf(backButton, closeButton)
        super.onViewCreated(view, savedInstanceState)
    }
}
