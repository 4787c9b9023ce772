/*
 * Navigation bar with only a close button. The button goes into fadeViews before the base
 * onViewCreated runs. When the view has entered, the button plays a spring entry lasting 500 ms on
 * mobile landscape and 300 ms otherwise.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_navigation_light.*

class LightNavigationFragment : AnimatedFragment() {
    override val closeButton: View?
        get() = navigation_close_button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_navigation_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fadeViews = listOf(closeButton)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewEntered(view: View) {
        closeButton?.let {
            // If there is no close button in the layout, no entry animation plays.
            ViewUtils.playSpringEntry(it, if (UiUtils.isMobileLandscape(resources)) 500L else 300L)
        }
    }
}
