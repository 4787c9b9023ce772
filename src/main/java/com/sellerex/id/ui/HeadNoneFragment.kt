/*
 * A BaseFragment whose view is only the inflated fragment_head_none layout, not attached to the
 * container at inflation.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

internal class HeadNoneFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_head_none, container, false)
    }
}
