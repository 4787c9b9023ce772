package com.sellerex.id.ui.login

import com.sellerex.id.R
import com.sellerex.id.view.Checkbox

internal class ShowRememberCheckboxRunnable(private val emailPage: LoginEnterEmailFragment) : Runnable {
    override fun run() {
        // The view may be destroyed by the time this runs, and the null check then skips it.
        // notify false marks the tick as programmatic.
        emailPage.view?.findViewById<Checkbox>(R.id.rememberCheckBox)?.setCheckedState(checked = true, animate = true, notify = false)
    }
}
