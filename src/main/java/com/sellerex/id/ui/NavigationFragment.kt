/*
 * An animated fragment showing the navigation layout. onViewCreated registers the back and close
 * buttons as fadeViews before the base setup runs. onViewEntered then plays a spring entry on the
 * close button.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.playSpringEntry

open class NavigationFragment : AnimatedFragment() {

    /**
     * Looked up on each access, so it is null before the view exists or after it is destroyed.
     */
    override val closeButton: View?
        get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater
            .inflate(R.layout.fragment_navigation, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated so the list is already in place during the base setup.
        // Either entry may be null.
        fadeViews = listOf(backButton, closeButton)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewEntered(view: View) {
        closeButton?.let {
            // Passes 500L when resources report mobile landscape, else 300L. This is skipped when
            // the close button is missing.
            it.playSpringEntry(if (resources.isMobileLandscape) 500L else 300L)
        }
    }
}
