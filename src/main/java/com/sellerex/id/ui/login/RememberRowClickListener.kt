package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.Checkbox

internal class RememberRowClickListener(private val page: BaseLoginFragment) : View.OnClickListener {
    /**
     * A tap anywhere on the row toggles the checkbox, as a tap on the box itself does.
     */
    override fun onClick(v: View) {
        page.requireView().findViewById<Checkbox>(R.id.rememberCheckBox).toggle()
    }
}
