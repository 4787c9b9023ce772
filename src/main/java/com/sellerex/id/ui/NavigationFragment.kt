package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.playSpringEntry

class NavigationFragment : AnimatedFragment() {

    /**
     * Null before the view exists or when the layout lacks the button.
     */
    override fun getCloseButton(): View? {
        return view?.findViewById<ImageButton>(R.id.navigation_close_button)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater
            .inflate(R.layout.fragment_navigation, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated so the list is already in place during the base setup.
        // The entry may be null.
        fadeViews = listOf(getCloseButton())
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewEntered(view: View) {
        getCloseButton()?.let {
            // Mobile landscape gets the longer entry, 500 against 300.
            playSpringEntry(it, if (isMobileLandscape(resources)) 500L else 300L)
        }
    }
}
