/*
 * Top-level helpers for the login contact tabs: functions that turn a tab position into title and
 * icon keys, and a MainActivity extension that opens the remember-me info dialog.
 */
package com.sellerex.id.ui.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.ViewUtils

/**
 * Positions 0 and 1 map to email and phone; any other position returns null.
 */
fun getTitleKey(position: Int): String? = when (position) {
    0 -> "log_in_start_tab_email"
    1 -> "log_in_start_tab_phone"
    else -> null
}

fun getIconKey(position: Int): String? = when (position) {
    0 -> "tab_icon_email.png"
    1 -> "tab_icon_phone.png"
    else -> null
}

fun getIconDisabledKey(position: Int): String? = when (position) {
    0 -> "tab_icon_email_disabled.png"
    1 -> "tab_icon_phone_disabled.png"
    else -> null
}

/**
 * The dialog is anchored to the on-screen frame of the tapped view.
 */
fun MainActivity.showRememberMeInfoDialogPopup(view: View) {
    showDialogFragment(
        InfoDialogFragment.newInstance(
            rect = ViewUtils.getFrameOnScreen(view),
            layout = R.layout.remember_me_info_dialog_content,
            left = false
        )
    )
}
