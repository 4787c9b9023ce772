/*
 * The tutorial's cover page inflates a fixed layout and reads no arguments; CoverPageProvider
 * gives it only an analytics label.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

class CoverPageFragment : TutorialPageFragment() {

    @Suppress("UNUSED")
    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial_cover_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
