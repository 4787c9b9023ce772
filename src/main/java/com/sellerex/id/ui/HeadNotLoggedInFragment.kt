/*
 * A BaseFragment that only inflates fragment_head_not_logged_in without attaching it, leaving the
 * container to add it.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

internal class HeadNotLoggedInFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_head_not_logged_in, container, false)
    }
}
