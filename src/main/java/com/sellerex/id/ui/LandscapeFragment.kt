/*
 * Its view is a bare FrameLayout made in code, with no layout inflated and no children, so nothing
 * of its own is drawn.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Empty head that keeps the head area of tablets and small screens clear, so only the backdrop
 * shows there.
 */
class LandscapeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context)
    }
}
