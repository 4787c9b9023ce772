/*
 * Map tab indices to localization and icon keys: index 0 is the email tab, 1 the phone tab.
 */
package com.sellerex.id.ui.register

internal fun getTitleKey(index: Int): String? {
    return when(index) {
        0 -> "register_tab_email"
        1 -> "register_tab_phone"
        else -> null
    }
}

internal fun getIconKey(index: Int): String? {
    return when(index) {
        0 -> "tab_icon_email.png"
        1 -> "tab_icon_phone.png"
        else -> null
    }
}

internal fun getIconDisabledKey(index: Int): String? {
    return when(index) {
        0 -> "tab_icon_email_disabled.png"
        1 -> "tab_icon_phone_disabled.png"
        else -> null
    }
}
